/*
 * Checks whether a file exists under a given directory path; TextUtils.isEmpty also rejects a null
 * name.
 */
package com.wellelor.parameter.util;

import android.text.TextUtils;

import java.io.File;

public class SDCardUtils {

    /**
     * 判断文件是否存在，文件名为空时为false
     */
    public static boolean isFileExistsInSDCard(String dir, String fileName) {
        if (TextUtils.isEmpty(fileName)) {
            return false;
        }
        return new File(dir, fileName).exists();
    }
}
