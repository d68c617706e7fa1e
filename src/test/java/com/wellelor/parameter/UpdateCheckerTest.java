/*
 * Drives the update check end to end under Robolectric. StandInServer answers the version request,
 * and UpdateChecker starts UpdateDialogActivity with the offered VersionBean in the "update_info"
 * extra. The dialog's confirm button either installs an APK already on disk or enqueues a
 * download, and cancel or dismiss closes it. The request runs on a background thread, so every
 * check goes through runAndWait before its started intent is read. APK state lives in the
 * "params_mgr_config" preferences under "apk_name", "apk_code" and "download_id", which storeApk
 * fills before a confirm click.
 */
package com.wellelor.parameter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.widget.TextView;

import com.wellelor.boyweather.activity.MainActivity;
import com.wellelor.lib.ResourceIds;
import com.wellelor.parameter.bean.VersionBean;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

import standin.StandInServer;

/** Update check at main start (UpdateChecker → api.example) and UpdateDialogActivity. */
@RunWith(RobolectricTestRunner.class)
public class UpdateCheckerTest {

    /**
     * One server for the whole class, started before the first test and stopped after the last.
     */
    private static StandInServer server;
    private final Application app = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void startServer() throws Exception {
        server = StandInServer.start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /** Runs the action, waits for the unnamed threads it started (HttpUtils' request), then the main looper. */
    private static void runAndWait(Runnable action) throws InterruptedException {
        // Snapshot of the live threads, so only threads the action itself starts are joined below.
        Set<Thread> before = new HashSet<Thread>(Thread.getAllStackTraces().keySet());
        action.run();
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (!before.contains(t) && t.getName().startsWith("Thread-")) {
                // Each new thread gets up to ten seconds; one still running after that is no
                // longer waited for.
                t.join(10000);
            }
        }
        // Runs what the request posted back to the main thread, so any activity it starts is
        // recorded before the caller reads it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Intent checkUpdate() throws InterruptedException {
        // A plain activity serves as host; the result is the activity the check started, or null
        // when it started none.
        final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        runAndWait(new Runnable() {
            public void run() {
                new UpdateChecker(activity).checkUpdate();
            }
        });
        return shadowOf(app).getNextStartedActivity();
    }

    private UpdateDialogActivity openDialog() throws InterruptedException {
        // Only meaningful when the check offered an update, since the dialog activity is built
        // from that started intent.
        return Robolectric.buildActivity(UpdateDialogActivity.class, checkUpdate()).setup().get();
    }

    @Test
    public void newerVersionAtMainStartOpensUpdateDialog() throws InterruptedException {
        final MainActivity[] main = new MainActivity[1];
        runAndWait(new Runnable() {
            public void run() {
                // Building MainActivity inside runAndWait lets the check it starts at launch
                // finish before the assertions below.
                main[0] = Robolectric.buildActivity(MainActivity.class).setup().get();
            }
        });
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(UpdateDialogActivity.class.getName(), next.getComponent().getClassName());
        VersionBean version = (VersionBean) next.getSerializableExtra("update_info");
        // The server offers code 2; unknownProductOrEqualVersionOpensNothing shows that an
        // installed code of 2 opens nothing.
        assertEquals(2, version.getCode());
        assertEquals("http://api.example/download/boyweather.apk", version.getUrl());
        // The dialog opens on top while MainActivity keeps running.
        assertFalse(main[0].isFinishing());

        UpdateDialogActivity activity = Robolectric.buildActivity(UpdateDialogActivity.class, next).setup().get();
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("天气", ((TextView) dialog.findViewById(ResourceIds.ViewIds.dialog_base_title_name)).getText().toString());
        assertEquals(version.getLog(), ((TextView) dialog.findViewById(ResourceIds.ViewIds.dialog_base_content)).getText().toString());
        assertFalse(activity.isFinishing());
    }

    /** An APK of the given version, downloaded earlier and stored as the last download. */
    private static File storeApk(Activity activity, int code) throws Exception {
        // The file name is the prefix plus the version code, and the two preference values are
        // what the confirm handler reads to choose between install and download.
        File dir = new File(Environment.getExternalStorageDirectory(), "BaoYi");
        dir.mkdirs();
        File apk = new File(dir, "天气_" + code + ".apk");
        apk.createNewFile();
        activity.getSharedPreferences("params_mgr_config", Context.MODE_PRIVATE).edit().putString("apk_name", apk.getName())
                .putInt("apk_code", code).commit();
        return apk;
    }

    @Test
    public void confirmInstallsDownloadedApk() throws Exception {
        UpdateDialogActivity activity = openDialog();
        // Stored after the dialog is open, so the stored APK is looked up when confirm is clicked,
        // not when the dialog is created.
        File apk = storeApk(activity, 2);

        ShadowDialog.getLatestDialog().findViewById(ResourceIds.ViewIds.dialog_base_confirm).performClick();
        Intent install = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        // Stored code 2 equals the offered code 2, so the file on disk is installed instead of
        // downloading again.
        assertEquals(Uri.fromFile(apk), install.getData());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertTrue(activity.isFinishing());
    }

    /**
     * Robolectric checks for a standard folder on every SDK from 29; Android does so only for scoped
     * storage, and an app targeting 22 keeps legacy storage, where any folder is made.
     */
    @Implements(DownloadManager.Request.class)
    public static class LegacyStorageRequest extends ShadowDownloadManager.ShadowRequest {
        @RealObject
        private DownloadManager.Request request;

        @Implementation
        @Override
        protected DownloadManager.Request setDestinationInExternalPublicDir(String dirType, String subPath) {
            // The folder is created when missing, then the shadow's own setDestinationFromBase
            // records the destination; returning the real request keeps builder calls chained.
            File dir = Environment.getExternalStoragePublicDirectory(dirType);
            dir.mkdirs();
            setDestinationFromBase(dir, subPath);
            return request;
        }
    }

    @Test
    @Config(shadows = LegacyStorageRequest.class)
    public void confirmWithoutApkEnqueuesDownload() throws Exception {
        UpdateDialogActivity activity = openDialog();
        ShadowDialog.getLatestDialog().findViewById(ResourceIds.ViewIds.dialog_base_confirm).performClick();

        SharedPreferences prefs = activity.getSharedPreferences("params_mgr_config", Context.MODE_PRIVATE);
        ShadowDownloadManager dm = shadowOf((DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE));
        assertEquals(1, dm.getRequestCount());
        // The request is found by the id the handler saved; the -1 default matches no request if
        // nothing was saved.
        DownloadManager.Request request = dm.getRequest(prefs.getLong("download_id", -1));
        assertEquals(Uri.parse("http://api.example/download/boyweather.apk"), shadowOf(request).getUri());
        // The saved name follows the same prefix-and-code pattern storeApk uses, for the later
        // install check.
        assertTrue(prefs.getString("apk_name", "").matches("天气_\\d+\\.apk"));
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertTrue(activity.isFinishing());
    }

    @Test
    @Config(shadows = LegacyStorageRequest.class)
    public void confirmWithAnOlderApkStoredDownloadsTheNewVersion() throws Exception {
        UpdateDialogActivity activity = openDialog();
        // Code 1 is older than the offered 2, so the stored file is passed over, the new version
        // is downloaded and apk_code moves to 2.
        storeApk(activity, 1);
        ShadowDialog.getLatestDialog().findViewById(ResourceIds.ViewIds.dialog_base_confirm).performClick();

        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(1, shadowOf((DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE)).getRequestCount());
        assertEquals(2, activity.getSharedPreferences("params_mgr_config", Context.MODE_PRIVATE).getInt("apk_code", 0));
    }

    @Test
    public void cancelOrDismissCloses() throws Exception {
        UpdateDialogActivity activity = openDialog();
        ShadowDialog.getLatestDialog().findViewById(ResourceIds.ViewIds.dialog_base_cancel).performClick();
        assertTrue(activity.isFinishing());
        // A second dialog activity; getLatestDialog now returns its dialog.
        activity = openDialog();
        ShadowDialog.getLatestDialog().dismiss();
        // The dismiss callback runs through the main looper, so finishing is only checked after
        // idling.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void unknownProductOrEqualVersionOpensNothing() throws Exception {
        PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        // Installed code equal to the offered code 2: no dialog.
        info.versionCode = 2;
        assertNull(checkUpdate());
        info.versionCode = 1;
        // A product key the server does not know also opens nothing, as does having no metadata at
        // all below.
        info.applicationInfo.metaData.putString("baoyi_product_key", "nosuchproduct");
        assertNull(checkUpdate());
        info.applicationInfo.metaData = null;
        assertNull(checkUpdate());
    }

    @Test
    public void withoutExtraFinishesAtOnce() {
        // Without the "update_info" extra the activity finishes during create.
        assertTrue(Robolectric.buildActivity(UpdateDialogActivity.class).create().get().isFinishing());
    }
}
