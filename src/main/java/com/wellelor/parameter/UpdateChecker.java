/*
 * Asks the update server whether a newer build of this app exists and, if one does, opens
 * UpdateDialogActivity with the returned version info. checkUpdate makes an asynchronous GET whose
 * path holds the manifest meta-data "baoyi_product_key" and the current version code. The response
 * is parsed into a RequestBean and handed to handleVersion. handleVersion compares version codes,
 * reports the outcome to the optional callback and starts the dialog.
 */
package com.wellelor.parameter;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Log;

import com.wellelor.parameter.bean.RequestBean;
import com.wellelor.parameter.bean.VersionBean;
import com.wellelor.parameter.callback.UpdateCallback;
import com.wellelor.parameter.storage.ParamsStore;
import com.wellelor.parameter.util.HttpUtils;
import com.wellelor.parameter.util.ParserJsonUtils;
import com.wellelor.parameter.util.Util;

public class UpdateChecker {
    public Context context;
    private UpdateCallback callback;
    public ParamsStore paramsStore;
    private String apiUrl = null;

    /**
     * A missing product key is only logged; construction still succeeds.
     */
    public UpdateChecker(Context context) {
        this.context = context;
        this.paramsStore = new ParamsStore(context);
        this.apiUrl = "http://api.example/api/";
        String productkey = getProductKey(context);
        if (TextUtils.isEmpty(productkey)){
            Log.i("update_debug","baoyi_product_key是不是没有填写");
        }
    }


    /**
     * 检查升级
     */
    public void checkUpdate() {
        HttpUtils.doGetAsyn(apiUrl + "update/" + getProductKey(context)+"/"+Util.getVerCode(context), new HttpUtils.CallBack() {
            @Override
            public void onRequestComplete(String result) {
                // An empty response is ignored, so neither the callback nor the dialog fires.
                if (!TextUtils.isEmpty(result)) {

                    RequestBean requestBean = ParserJsonUtils.fromJson(result, RequestBean.class);
                    handleVersion(requestBean.getVersion());
                }
            }
        });
    }

    /**
     * 获取在manifest中配置的baoyi_product_key
     */
    public String getProductKey(Context context) {
        try {
            PackageManager pm = context.getPackageManager();
            ApplicationInfo appInfo = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // Returns null when the manifest declares no meta-data at all, or when the key is
            // absent.
            return appInfo.metaData == null ? null : appInfo.metaData.getString("baoyi_product_key");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }


    /**
     * 处理版本信息
     */
    private void handleVersion(VersionBean versionBean) {
        // A null version is dropped without calling the callback.
        if (versionBean != null) {

            // 服务端版本号大于当前版本号且下载地址不为空时弹窗
            if (versionBean.getCode() > Util.getVerCode(context) && !TextUtils.isEmpty(versionBean.getUrl())) {
                if (callback != null) {
                    callback.onUpdateChecked(true);
                }

                // 启动升级对话框
                Intent intent = new Intent(context, UpdateDialogActivity.class);
                intent.putExtra("update_info", versionBean);
                // NEW_TASK is required because the stored context may be an application context
                // rather than an Activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            } else {
                if (callback != null) {
                    callback.onUpdateChecked(false);
                }
            }
        }
    }


}
