package com.wellelor.lib.umeng;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.umeng.onlineconfig.OnlineConfigAgent;
import com.wellelor.lib.activity.UpgradeActivity;

/**
 * 检测App升级：当前版本低于在线参数MinVersion时需要升级
 */
public class DetectionUpgrade {

    /**
     * Checks at once. Without a numeric online MinVersion, the "version" that UpgradeActivity last
     * stored is used; with neither, there is no upgrade.
     */
    public DetectionUpgrade(Activity activity, int version, OnUpgradeListener listener) {
        int minVersion = activity.getSharedPreferences("userVersionInfo", Context.MODE_PRIVATE)
                .getInt("version", version);
        String value = OnlineConfigAgent.getInstance().getConfigParams(activity, "MinVersion");
        if (value != null) {
            try {
                minVersion = Integer.parseInt(value);
            } catch (NumberFormatException e) {
                // 在线参数不是数字
            }
        }
        listener.onChecked(version < minVersion);
    }

    /**
     * 启动升级界面
     */
    public static void intentUpgradeActivity(Activity activity) {
        activity.startActivity(new Intent(activity, UpgradeActivity.class));
    }

    public interface OnUpgradeListener {
        void onChecked(boolean hasUpgrade);
    }
}
