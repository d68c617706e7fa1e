/*
 * Enqueues an APK download with the system DownloadManager as soon as it is constructed, so
 * creating an instance is the whole call. Before enqueueing, it saves the target file name and the
 * version code to the "params_mgr_config" preferences, which UpdateDialogActivity reads to find an
 * existing download. The returned download id is saved there under "download_id".
 */
package com.wellelor.parameter.storage;

import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.wellelor.parameter.bean.VersionBean;

/**
 * 开始下载
 */
public class DownloadHelper {
    private Context context;
    private VersionBean versionBean;
    public DownloadHelper(Context context, VersionBean versionBean){
        this.context = context;
        this.versionBean = versionBean;
        startDownload();
    }

    /**
     * 开始下载
     */
    private void startDownload(){
        DownloadManager dm = (DownloadManager)context. getSystemService(Context.DOWNLOAD_SERVICE);
        Uri uri = Uri.parse(versionBean.getUrl());
        DownloadManager.Request request = new DownloadManager.Request(uri);
        String app_name = versionBean.getApp_name();
        // The timestamp makes each download a new file, for example "Demo_123.apk" for app name
        // "Demo" at millisecond 123. Only the latest name is kept in preferences.
        String fileNameTemp = app_name+"_"+System.currentTimeMillis() + ".apk";
        // 保存文件名称
        saveApkName(fileNameTemp);
        //设置下载路径
        request.setDestinationInExternalPublicDir("BaoYi",fileNameTemp);
        //设置通知描述
        request.setDescription(app_name);
        //设置通知栏可见，下载完成后仍显示
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        //设置MIME类型
        request.setMimeType("application/vnd.android.package-archive");
        // 允许MediaScanner扫描下载的文件
        request.allowScanningByMediaScanner();
        request.setVisibleInDownloadsUi(true);

        //开始下载
        long downId = dm.enqueue(request);
        // commit() writes synchronously, so the id is on disk when this method returns.
        context.getSharedPreferences("params_mgr_config", Context.MODE_PRIVATE).edit().putLong("download_id", downId).commit();
    }
    /**
     * 保存下载的文件名字及其版本号
     */
    public void saveApkName(String fileNameTemp) {
        if (!TextUtils.isEmpty(fileNameTemp)){
            Log.i("update_debug","保存的文件名的 = "+fileNameTemp);
            // The name and the code are written in one edit, so they stay matched for the
            // installed-version check in the dialog.
            context.getSharedPreferences("params_mgr_config", Context.MODE_PRIVATE).edit().putString("apk_name",fileNameTemp)
                    .putInt("apk_code", versionBean.getCode()).commit();
        }

    }

}
