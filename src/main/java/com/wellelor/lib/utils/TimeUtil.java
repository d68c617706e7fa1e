/*
 * Converts between epoch milliseconds, Date objects and date strings using SimpleDateFormat with
 * Locale.CHINA and the device's default time zone, and turns timestamps into short Chinese "time
 * ago" labels. Each call builds its own formatter, so no formatter state is shared between calls.
 * Failed parses fall back to a per-method default (0, "" or null) rather than throwing.
 * getTimeRemain builds on getSysTime, a clamped clock, and on the formatting overloads.
 */
package com.wellelor.lib.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class TimeUtil {
    /**
     * 年月日
     */
    public static final String FORMAT_CHECK = "yyyy-MM-dd";
    /**
     * 年月日时分秒
     */
    public static final String FORMAT_DEFAULT = "yyyy-MM-dd HH:mm:ss";
    /**
     * 年月日
     */
    public static final String FORMAT_SHOW = "yyyy年MM月dd日";

    /**
     * 获取系统时间，限制在1901-01-01与2050-01-01之间
     */
    public static long getSysTime() {
        // 1901-01-01
        long min = getTime("1901-01-01", FORMAT_CHECK);
        long max = getTime("2050-01-01", FORMAT_CHECK);
        long sysTime = System.currentTimeMillis();
        if (sysTime < min) {
            sysTime = min;
        } else if (sysTime > max) {
            sysTime = max;
        }
        return sysTime;
    }

    /**
     * Milliseconds in one day: 24 * 60 * 60 * 1000.
     */
    public static final long TIME_DAY = 86400000L;

    public static String getTime(long time, String style) {
        Date date = new Date(time);
        SimpleDateFormat sdf = new SimpleDateFormat(style, Locale.CHINA);
        return sdf.format(date);
    }

    public static long getTimeShift(long time, String style) {
        Date date = new Date(time);
        SimpleDateFormat sdf = new SimpleDateFormat(style, Locale.CHINA);
        // 用sdf的format()方法格式化Date
        String newData = sdf.format(date);
        return date.getTime();
    }

    /**
     * A parse failure returns 0, which is the same value as the epoch instant itself.
     */
    public static long getTime(String time, String style) {
        SimpleDateFormat sdf = new SimpleDateFormat(style, Locale.CHINA);
        try {
            Date date = sdf.parse(time);
            LogUtils.d("time = " + time + " ==> " + date.getTime());
            return date.getTime();
        } catch (ParseException e) {
        }
        return 0;
    }

    /**
     * Parses with styleIn and reformats with styleOut, for example "2020-03-05" with FORMAT_CHECK
     * and FORMAT_SHOW gives "2020年03月05日"; a parse failure gives "".
     */
    public static String getTime(String time, String styleIn, String styleOut) {
        SimpleDateFormat sdf = new SimpleDateFormat(styleIn, Locale.CHINA);
        try {
            Date date = sdf.parse(time);
            sdf = new SimpleDateFormat(styleOut, Locale.CHINA);
            LogUtils.d("time = " + time + " ==> " + sdf.format(date));
            return sdf.format(date);
        } catch (ParseException e) {
        }
        return "";
    }

    /**
     * * 从完整时间的获取年月日
     */
    public static String getTime(String time) {
        SimpleDateFormat sdf = new SimpleDateFormat(FORMAT_DEFAULT, Locale.CHINA);
        try {
            Date date = sdf.parse(time);
            sdf = new SimpleDateFormat(FORMAT_CHECK, Locale.CHINA);
            return sdf.format(date);
        } catch (ParseException e) {
        }
        return "";
    }

    /**
     * A string that is not a valid long is caught here and gives "".
     */
    public static String getTimeRemain(String time) {
        try {
            return getTimeRemain(Long.parseLong(time));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * The input is in seconds and is scaled to milliseconds below. Because diff is absolute, a
     * time in the future is labelled as if it were past.
     */
    public static String getTimeRemain(long time) {
        long sysTime = getSysTime();
        time *= 1000l;
        long diff = Math.abs(sysTime - time);
        // 小于1分钟
        if (diff / 1000l < 1 * 60) {
            return "刚刚";
        }
        // 小于1小时
        if (diff / 1000l < 60 * 60) {
            // Whole minutes, truncated: a diff of 150 000 ms is 150 s, which gives "2分前".
            return diff / 1000l / 60l + "分前";
        }

        TimeZone zone = TimeZone.getDefault();
        // Adding the zone offset before dividing by TIME_DAY counts local calendar days, so 0
        // means the same local date and 1 means the previous one. A future time gives a negative
        // count and falls through to the year check.
        long count = (sysTime + zone.getOffset(sysTime)) / TIME_DAY - (time + zone.getOffset(time)) / TIME_DAY;
        // 今天
        if (count == 0) {
            return diff / 1000l / 60l / 60l + "时前";
        }
        // 昨天
        if (count == 1) {
            // The pattern starts with a space, so the result reads "昨天 09:30".
            return "昨天" + getTime(time, " HH:mm");
        }
        // 今年
        if (getTime(sysTime, "yyyy").equals(getTime(time, "yyyy"))) {
            return getTime(time, "MM月dd日 HH:mm");
        }

        // 显示年月日
        return getTime(time, "yyyy年MM月dd日 HH:mm");
    }


    /**
     * Days since the epoch in UTC, since no zone offset is applied; the division truncates toward
     * zero.
     */
    public static int getDay(long time) {
        return (int) (time / TIME_DAY);
    }

    public static String getTime(Date date, String style) {
        SimpleDateFormat sdf = new SimpleDateFormat(style, Locale.CHINA);
        try {
            return sdf.format(date);
        } catch (Exception e) {
        }
        // Reached only when format throws.
        return null;
    }

    public static Date getDate(String time, String style) {
        SimpleDateFormat sdf = new SimpleDateFormat(style, Locale.CHINA);
        try {
            return sdf.parse(time);
        } catch (ParseException e) {
        }
        // An unparsable string gives null.
        return null;
    }
}
