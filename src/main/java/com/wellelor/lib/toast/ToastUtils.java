/*
 * Shows a short custom toast unless the context is null or the static enabled switch is off.
 */
package com.wellelor.lib.toast;

import android.content.Context;
import android.widget.Toast;

/**
 * Toast提示框
 */
public class ToastUtils {

    public static boolean enabled = true;

    public static void show2(Context context, String resString) {
        if (null != context && enabled)
            CustomToast.makeText(context, resString, Toast.LENGTH_SHORT).show();

    }
}
