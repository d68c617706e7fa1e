/*
 * Converts dp to pixels using the screen density.
 */
package com.wellelor.lib.utils;

import android.content.Context;

/**
 * 单位转换
 */
public class DensityUtils {

    /**
     * dp转px，四舍五入
     */
    public static int dp2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds half up for non-negative input: 3 dp at density 1.5
        // is 4.5, which becomes 5.
        return (int) (dpValue * scale + 0.5f);
    }
}
