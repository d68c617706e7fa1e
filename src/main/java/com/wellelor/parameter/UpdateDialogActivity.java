/*
 * Shows the update prompt for the VersionBean passed in the "update_info" extra and finishes as
 * soon as the user acts on it or dismisses it. Confirming installs an APK that was already
 * downloaded, but only if the file recorded under "apk_name" in the "params_mgr_config"
 * preferences exists in the external "BaoYi" folder and the saved "apk_code" equals the offered
 * version code. Otherwise it starts a new download through DownloadHelper, which writes those two
 * preference values.
 */
package com.wellelor.parameter;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.view.Window;

import com.wellelor.parameter.dialog.DialogListeners;
import com.wellelor.parameter.dialog.UpdateDialog;
import com.wellelor.parameter.bean.VersionBean;
import com.wellelor.parameter.storage.DownloadHelper;
import com.wellelor.parameter.util.SDCardUtils;
import com.wellelor.parameter.util.Util;

import java.io.File;

public class UpdateDialogActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // 去除标题栏
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        // 获取最新版本号信息
        final VersionBean versionBean = (VersionBean) getIntent().getSerializableExtra("update_info");
        if (versionBean != null) {
            showUpdateDialog(versionBean);
        } else {
            // Without version info there is nothing to show, so the activity closes at once.
            finish();
        }
    }

    /**
     * 显示升级dialog
     */
    public void showUpdateDialog(final VersionBean versionBean) {
        final UpdateDialog dialog = new UpdateDialog(this, versionBean.getApp_name(), versionBean.getLog());
        try {
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The texts and the listener are set after show() and take effect on the visible dialog.
        dialog.setPositiveText("立刻升级");
        dialog.setNegativeText("稍后再说");
        dialog.setListener(new DialogListeners.UpdateDialogListener() {
            @Override
            public void onConfirm(View view) {
                if (isApkDownloaded() && getSharedPreferences("params_mgr_config", Context.MODE_PRIVATE)
                        .getInt("apk_code", 0) == versionBean.getCode()){// 如果已经存在该版本的升级包
                    Log.i("update_debug", "已存在");
                    Util.installApk(Environment.getExternalStorageDirectory() + File.separator + "BaoYi"+ File.separator+getApkName(), UpdateDialogActivity.this);
                }else {
                    Log.i("update_debug", "不存在");
                    new DownloadHelper(UpdateDialogActivity.this, versionBean);
                }
                // The activity finishes on either branch, and the download continues in the system
                // DownloadManager.
                closeDialog();
            }

            @Override
            public void onCancel(View view) {
                closeDialog();
            }
        });
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                closeDialog();
            }
        });
    }

    /**
     * 关闭对话框
     */
    private void closeDialog() {

        finish();

    }


    /**
     * 获取文件名
     */
    public String getApkName(){
        SharedPreferences paramsPreferences = getSharedPreferences("params_mgr_config", Context.MODE_PRIVATE);
        // Defaults to "" when no download has saved a name yet.
        return paramsPreferences.getString("apk_name","");
    }


    /**
     * 判断apk是否已经下载
     */
    public boolean isApkDownloaded(){
        String fileNameTemp = getApkName();
        return SDCardUtils.isFileExistsInSDCard(Environment.getExternalStorageDirectory() + "/BaoYi", fileNameTemp);
    }

}
