/*
 * Tests upgrade detection, which is driven by the onlineconfig.MinVersion system property and by
 * the version saved in the userVersionInfo preferences. When MinVersion is above the app's
 * version, MainActivity starts UpgradeActivity and finishes. UpgradeActivity saves that minimum,
 * and its market button starts the shop component and finishes, even when no shop is installed.
 * DetectionUpgrade calls its listener before its constructor returns, as the checks made right
 * after construction show.
 */
package com.wellelor.lib.umeng;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.wellelor.boyweather.activity.MainActivity;
import com.wellelor.lib.ResourceIds;
import com.wellelor.lib.activity.UpgradeActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Upgrade detection at main start (online parameter MinVersion) and UpgradeActivity. */
@RunWith(RobolectricTestRunner.class)
public class DetectionUpgradeTest {

    /**
     * The component the market button starts.
     */
    private static final ComponentName SHOP = new ComponentName("com.wellelor.shop", "com.wellelor.shop.BaoYiShopActivity");

    @After
    public void clearOnlineParameter() {
        // System properties outlive a test, so the parameter is cleared after each one.
        System.clearProperty("onlineconfig.MinVersion");
    }

    @Test
    public void minVersionAboveVersionOpensUpgradeAndFinishesMain() {
        // 2 is above the app's version, so starting main must lead to the upgrade screen.
        System.setProperty("onlineconfig.MinVersion", "2");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(UpgradeActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(main.isFinishing());

        UpgradeActivity upgrade = Robolectric.buildActivity(UpgradeActivity.class, next).setup().get();
        // The upgrade screen stores the minimum version it was given as the int "version".
        assertEquals(2, upgrade.getSharedPreferences("userVersionInfo", Context.MODE_PRIVATE).getInt("version", 0));
        upgrade.findViewById(ResourceIds.ViewIds.intent_market).performClick();
        assertEquals(SHOP, shadowOf(upgrade).getNextStartedActivity().getComponent());
        assertTrue(upgrade.isFinishing());
    }

    @Test
    public void missingShopIsSwallowedAndPauseCloses() {
        // Makes startActivity throw when no installed activity matches, so the missing shop must
        // be handled inside the click.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        UpgradeActivity upgrade = Robolectric.buildActivity(UpgradeActivity.class).setup().get();
        upgrade.findViewById(ResourceIds.ViewIds.intent_market).performClick();
        assertNull(shadowOf(upgrade).getNextStartedActivity());
        assertTrue(upgrade.isFinishing());

        ActivityController<UpgradeActivity> other = Robolectric.buildActivity(UpgradeActivity.class).setup();
        assertFalse(other.get().isFinishing());
        // Pausing the upgrade screen finishes it.
        other.pause();
        assertTrue(other.get().isFinishing());
    }

    @Test
    public void missingOrNonNumericMinVersionMeansNoUpgrade() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // A one-element array lets the anonymous listener record the result it was passed.
        final boolean[] checked = new boolean[1];
        DetectionUpgrade.OnUpgradeListener listener = new DetectionUpgrade.OnUpgradeListener() {
            @Override
            public void onChecked(boolean hasUpgrade) {
                checked[0] = hasUpgrade;
            }
        };
        // With no property and no saved version, version 1 needs no upgrade.
        new DetectionUpgrade(activity, 1, listener);
        assertFalse(checked[0]);
        System.setProperty("onlineconfig.MinVersion", "v2");
        // A non-numeric MinVersion also means no upgrade.
        new DetectionUpgrade(activity, 1, listener);
        assertFalse(checked[0]);
        // 没有在线参数时用升级界面保存的最低版本
        System.clearProperty("onlineconfig.MinVersion");
        // The saved 3 is above version 1, so an upgrade is reported.
        activity.getSharedPreferences("userVersionInfo", Context.MODE_PRIVATE).edit().putInt("version", 3).commit();
        new DetectionUpgrade(activity, 1, listener);
        assertTrue(checked[0]);
    }
}
