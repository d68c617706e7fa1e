/*
 * Forwards page resume and pause to MobclickAgent; each onResume call needs a matching onPause
 * from the same lifecycle.
 */
package com.wellelor.lib.umeng;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;

/**
 * 友盟页面统计
 */
public class UmengStatistics {

    public static void onResume(Context context) {
        MobclickAgent.onResume(context);
    }

    public static void onPause(Context context) {
        MobclickAgent.onPause(context);
    }
}
