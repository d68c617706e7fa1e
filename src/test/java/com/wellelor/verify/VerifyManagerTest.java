/*
 * Starts MainActivity from a launcher intent and checks the licence check it triggers. When no
 * service answers the licence action, a non-cancelable alert appears and its OK button finishes
 * the activity. When a service is registered, a request goes to it, and a negative broadcast reply
 * brings up the invalid-licence alert. Dialog texts are compared with the app's string resources.
 */
package com.wellelor.verify;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import com.wellelor.boyweather.activity.MainActivity;
import com.wellelor.boyweather.utils.LisenceServiceConst;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** Licence verification at main start (MainActivity → MainBaseActivity → VerifyManager). */
@RunWith(RobolectricTestRunner.class)
public class VerifyManagerTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private MainActivity startMain() {
        // The same main and launcher intent a home screen sends to open the app.
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(app, MainActivity.class);
        return Robolectric.buildActivity(MainActivity.class, launch).setup().get();
    }

    private static String message(AlertDialog dialog) {
        // String.valueOf turns a missing message into the text "null", so the comparison fails
        // instead of throwing.
        return String.valueOf(shadowOf(dialog).getMessage());
    }

    @Test
    public void withoutLicenceServiceMainStartRefusesAndOkFinishes() {
        // The rest of the test relies on the debug flag being off.
        assertFalse(MainActivity.debug);
        MainActivity main = startMain();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(main.getString(R.string.verify_mgr_app_not_found_alert_text), message(dialog));
        assertFalse(shadowOf(dialog).isCancelable());
        // The activity stays until OK is pressed.
        assertFalse(main.isFinishing());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The button's handler takes effect only after the main looper runs.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.isFinishing());
    }

    @Test
    public void refusingReplyOfInstalledServiceShowsInvalidLicence() {
        ComponentName service = new ComponentName("com.wellelor.licence", "com.wellelor.licence.LisenceService");
        // The component plus an intent filter for the licence action make the service resolvable,
        // so the check sends a request instead of alerting.
        shadowOf(app.getPackageManager()).addServiceIfNotPresent(service);
        shadowOf(app.getPackageManager()).addIntentFilterForService(service,
                new IntentFilter(LisenceServiceConst.BOYHOOD_LISENCE_SERVICE));
        MainActivity main = startMain();
        // No alert while the reply is pending.
        assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());

        Intent asked = shadowOf(app).getNextStartedService();
        assertEquals(service, asked.getComponent());
        assertEquals(app.getPackageName(), asked.getStringExtra(LisenceServiceConst.BOYHOOD_LISENCE_SERVICE_EXTRA_PACKAGE));
        // Version code 1 is the app's installed version code here.
        assertEquals(1, asked.getIntExtra(LisenceServiceConst.BOYHOOD_LISENCE_SERVICE_EXTRA_VERSION_CODE, 0));
        String action = asked.getStringExtra(LisenceServiceConst.BOYHOOD_LISENCE_SERVICE_EXTRA_BROADCAST);
        // The reply goes to the broadcast action the request named; false is a refusal.
        app.sendBroadcast(new Intent(action).putExtra(LisenceServiceConst.BOYHOOD_LISENCE_SERVICE_BROADCAST_EXTRA_RESULT, false));
        // The reply receiver runs on the main looper.
        shadowOf(Looper.getMainLooper()).idle();

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(main.getString(R.string.verify_mgr_invalid_licence_alert_text), message(dialog));
        assertFalse(shadowOf(dialog).isCancelable());
    }
}
