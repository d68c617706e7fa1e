/*
 * Checks this app's licence by asking an installed licence service and waiting for its reply
 * broadcast. verify first resolves the service, then registers a one-shot receiver for an action
 * specific to this package. It then starts the service with the package, the version and the
 * action to reply on. A missing service, or a reply whose result is false or absent, shows a
 * non-cancelable alert whose only button finishes the Activity; a true result changes nothing on
 * screen.
 */
package com.wellelor.verify;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import com.wellelor.boyweather.utils.LisenceServiceConst;

/**
 * 授权验证：由授权服务验证本应用，未安装授权服务或授权无效时提示并关闭界面
 */
public class VerifyManager {

    private Activity activity;
    // Action of the reply broadcast the licence service sends back.
    private String resultAction;

    public VerifyManager(Activity activity) {
        this.activity = activity;
        // Prefixing the package name gives each app its own reply action, so a result meant for
        // another package does not match this receiver's filter.
        this.resultAction = activity.getPackageName() + ".VERIFY_RESULT";
    }

    public void verify() {
        Intent intent = new Intent(LisenceServiceConst.BOYHOOD_LISENCE_SERVICE);
        ResolveInfo info = activity.getPackageManager().resolveService(intent, 0);
        if (info == null || info.serviceInfo == null) {
            // 未安装授权服务
            showAlert(R.string.verify_mgr_app_not_found_alert_text);
            return;
        }
        int verCode = 0;
        // Defaults sent to the service when this app's own package cannot be looked up.
        String verName = "0.0";
        try {
            PackageInfo packageInfo = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
            verCode = packageInfo.versionCode;
            verName = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // The receiver is registered before startService, so even a fast reply finds a listener
        // already in place.
        activity.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent reply) {
                // Unregistering first makes the receiver one-shot; a later broadcast on the same
                // action is not handled by it.
                activity.unregisterReceiver(this);
                // A reply without the result counts as invalid.
                if (!reply.getBooleanExtra(LisenceServiceConst.BOYHOOD_LISENCE_SERVICE_BROADCAST_EXTRA_RESULT, false)) {
                    showAlert(R.string.verify_mgr_invalid_licence_alert_text);
                }
            }
        }, new IntentFilter(resultAction));

        // An explicit component is set from the resolved service, because Android versions from
        // 5.0 on reject implicit intents for starting services.
        intent.setComponent(new ComponentName(info.serviceInfo.packageName, info.serviceInfo.name));
        intent.putExtra(LisenceServiceConst.BOYHOOD_LISENCE_SERVICE_EXTRA_LISENCE_TYPE, "st");
        intent.putExtra(LisenceServiceConst.BOYHOOD_LISENCE_SERVICE_EXTRA_PACKAGE, activity.getPackageName());
        intent.putExtra(LisenceServiceConst.BOYHOOD_LISENCE_SERVICE_EXTRA_VERSION_CODE, verCode);
        intent.putExtra(LisenceServiceConst.BOYHOOD_LISENCE_SERVICE_EXTRA_VERSION_NAME, verName);
        intent.putExtra(LisenceServiceConst.BOYHOOD_LISENCE_SERVICE_EXTRA_CHANNEL, "boyhd");
        intent.putExtra(LisenceServiceConst.BOYHOOD_LISENCE_SERVICE_EXTRA_BROADCAST, resultAction);
        activity.startService(intent);
    }

    /**
     * 提示后关闭界面，不可取消
     */
    private void showAlert(int messageId) {
        new AlertDialog.Builder(activity)
                .setMessage(messageId)
                .setCancelable(false)
                .setPositiveButton(R.string.verify_mgr_button_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        activity.finish();
                    }
                })
                .show();
    }
}
