/*
 * Debug logging under one fixed tag shared by the library.
 */
package com.wellelor.lib.utils;

import android.util.Log;

/**
 * 日志输出
 */
public class LogUtils {

    private static final String TAG = "wellelor_lib";

    public static void d(String msg) {
        Log.d(TAG, msg);
    }
}
