/*
 * Keeps a user ID in two places, a private SharedPreferences entry and a properties file in a
 * folder on external storage. getUserId reads the preference first, falls back to the file when
 * that value is not exactly 15 digits, copies a valid file value back into the preference, and
 * otherwise returns an empty string. saveUserIdAll writes both copies.
 */
package cn.com.dallanor.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Properties;
import java.util.regex.Pattern;

public class UserIdUtil {
    private static final String USER_ID = "user_id";
    private static final String USER_SD_FILE_PATH = "/weather/";
    private static final String USER_SD_FILE_NAME = "init.properties";

    public static String getUserId(Context context) {
        String result = getUserIdinCache(context);
        // Valid means exactly 15 digits; e.g. "12345" fails and triggers the file lookup.
        if (!checkUserIdIntact(result)) {
            result = getUserIdinFile();
            if (checkUserIdIntact(result)) {
                saveUserIdInCache(context, result);
            } else {
                // Returns empty rather than a malformed value, including a null read from the
                // file.
                result = "";
            }
        }
        return result;
    }

    public static void saveUserIdAll(Context context, String userId) {
        saveUserIdInCache(context, userId);
        saveUserIdInFile(userId);
    }

    private static void saveUserIdInCache(Context context, String userId) {
        SharedPreferences info = context.getSharedPreferences(
                "cache." + "local", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = info.edit();
        editor.putString(USER_ID, userId);
        editor.commit();
    }

    private static String getUserIdinCache(Context context) {
        SharedPreferences info = context.getSharedPreferences("cache."
                + "local", Context.MODE_PRIVATE);
        return info.getString(USER_ID, "");
    }

    private static void saveUserIdInFile(String userId) {
        String status = Environment.getExternalStorageState();
        // Without mounted external storage nothing is written, and the preference is the only
        // copy.
        if (!status.equals(Environment.MEDIA_MOUNTED)) {
            return;
        }
        String sdPath = Environment.getExternalStorageDirectory()
                .getAbsolutePath();
        File file = new File(sdPath + USER_SD_FILE_PATH + USER_SD_FILE_NAME);

        if (!file.exists()) {
            File dirFile = new File(sdPath + USER_SD_FILE_PATH);
            if (!dirFile.exists()) {
                // mkdir creates only the last folder and its result is unchecked; a failing
                // createNewFile ends the save.
                dirFile.mkdir();
            }
            try {
                file.createNewFile();
            } catch (IOException e) {
                return;
            }
        }

        Properties properties = new Properties();
        // store rewrites the whole file with just the user_id property, and try-with-resources
        // closes the stream.
        try (OutputStream out = new FileOutputStream(sdPath + USER_SD_FILE_PATH + USER_SD_FILE_NAME)) {
            properties.setProperty(USER_ID, userId);
            properties.store(out, "");
        } catch (Exception e) {
        }
    }

    private static String getUserIdinFile() {
        String status = Environment.getExternalStorageState();
        if (!status.equals(Environment.MEDIA_MOUNTED)) {
            return "";
        }
        String sdPath = Environment.getExternalStorageDirectory()
                .getAbsolutePath();
        File file = new File(sdPath + USER_SD_FILE_PATH + USER_SD_FILE_NAME);
        String result = "";
        if (file.exists()) {
            Properties properties = new Properties();
            try {
                FileInputStream in = new FileInputStream(sdPath + USER_SD_FILE_PATH
                        + USER_SD_FILE_NAME);
                properties.load(in);
                // getProperty gives null when the key is absent, which checkUserIdIntact then
                // rejects.
                result = properties.getProperty(USER_ID);
            } catch (Exception e) {

            }
        }
        return result;
    }

    private static boolean checkUserIdIntact(String userId) {
        if (userId == null) {
            return false;
        }
        // matches requires the whole string to fit, so extra characters or surrounding whitespace
        // fail.
        return Pattern.matches("[0-9]{15}", userId);
    }
}
