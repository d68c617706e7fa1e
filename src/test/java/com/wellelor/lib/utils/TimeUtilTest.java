/*
 * Checks TimeUtil's clamped clock and the relative-time labels of getTimeRemain against a
 * Robolectric clock set through SystemClock. Each test runs in UTC unless it switches the default
 * zone itself, and whatever zone was in force before is put back afterwards, because the label
 * boundaries depend on the zone.
 */
package com.wellelor.lib.utils;

import static org.junit.Assert.assertEquals;

import android.os.SystemClock;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.TimeZone;

// TimeUtil is instrumented so that its System.currentTimeMillis follows Robolectric's clock.
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.wellelor.lib.utils")
public class TimeUtilTest {
    private TimeZone zone;

    @Before
    public void utc() {
        // Saved before the switch so restore undoes both this change and any zone a test sets
        // itself.
        zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
    }

    @After
    public void restore() {
        TimeZone.setDefault(zone);
    }

    /**
     * Parses wall-clock text in the current default zone and returns milliseconds; callers divide
     * by 1000 because getTimeRemain takes seconds.
     */
    private static long at(String time) {
        return TimeUtil.getTime(time, TimeUtil.FORMAT_DEFAULT);
    }

    @Test
    public void sysTimeIsClampedTo2050() {
        SystemClock.setCurrentTimeMillis(at("2060-05-01 00:00:00"));
        assertEquals(at("2050-01-01 00:00:00"), TimeUtil.getSysTime());
    }

    @Test
    public void timeAgoBranches() {
        SystemClock.setCurrentTimeMillis(at("2020-06-15 12:00:00"));
        assertEquals(at("2020-06-15 12:00:00"), TimeUtil.getSysTime());
        long now = at("2020-06-15 12:00:00") / 1000;
        assertEquals("刚刚", TimeUtil.getTimeRemain(now - 30));
        assertEquals("10分前", TimeUtil.getTimeRemain(String.valueOf(now - 600)));
        assertEquals("3时前", TimeUtil.getTimeRemain(now - 3 * 3600));
        assertEquals("昨天 20:05", TimeUtil.getTimeRemain(at("2020-06-14 20:05:00") / 1000));
        assertEquals("03月01日 08:00", TimeUtil.getTimeRemain(at("2020-03-01 08:00:00") / 1000));
        assertEquals("2019年03月01日 08:00", TimeUtil.getTimeRemain(at("2019-03-01 08:00:00") / 1000));
        assertEquals("", TimeUtil.getTimeRemain("soon"));
    }

    @Test
    public void daysAreCountedInTheDefaultTimeZone() {
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Shanghai"));
        SystemClock.setCurrentTimeMillis(at("2020-06-15 15:00:00"));
        // In Shanghai time, 15:00 minus 06:30 is 8.5 hours, shown as 8, because both times fall on
        // June 15 there; in UTC the earlier one would fall on June 14.
        assertEquals("8时前", TimeUtil.getTimeRemain(at("2020-06-15 06:30:00") / 1000));
        SystemClock.setCurrentTimeMillis(at("2020-06-15 07:00:00"));
        // Only 11 hours apart, yet labelled as the previous day: 07:00 Shanghai is still June 14
        // in UTC, but the day is counted in the default zone.
        assertEquals("昨天 20:00", TimeUtil.getTimeRemain(at("2020-06-14 20:00:00") / 1000));
    }
}
