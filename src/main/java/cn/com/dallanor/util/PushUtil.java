/*
 * Persists the push location and a JSON array of warning IDs with expiry times in one private
 * SharedPreferences file. saveValidWarning appends an entry whose deadline is the current
 * millisecond time plus the given offset, and getValidWarning drops expired and duplicate entries,
 * writes the pruned array back, and returns the surviving IDs comma-separated for the server
 * request.
 */
package cn.com.dallanor.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PushUtil {
    private static final String PUSH_GEO = "push_geo";
    private static final String PUSH_WARNING = "push_warning";

    public static void saveLoc(Context context, String geo) {
        SharedPreferences info = context.getSharedPreferences("chinaweather.push.cache", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = info.edit();
        editor.putString(PUSH_GEO, geo);
        // commit writes synchronously, so the value is stored before the method returns.
        editor.commit();
    }

    public static String getLoc(Context context) {
        SharedPreferences info = context.getSharedPreferences("chinaweather.push.cache", Context.MODE_PRIVATE);
        return info.getString(PUSH_GEO, null);
    }

    public static void saveWarning(Context context, String wr) {
        SharedPreferences info = context.getSharedPreferences("chinaweather.push.cache", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = info.edit();
        editor.putString(PUSH_WARNING, wr);
        editor.commit();
    }

    public static String getWarning(Context context) {
        SharedPreferences info = context.getSharedPreferences("chinaweather.push.cache", Context.MODE_PRIVATE);
        return info.getString(PUSH_WARNING, null);
    }

    public static void saveValidWarning(Context context, int id, long deadline) {
        String warningJS = getWarning(context);
        long now = System.currentTimeMillis();
        // The stored deadline is absolute: e.g. now 1000 plus offset 500 gives 1500, compared
        // later against the clock.
        now += deadline;
        JSONArray ja = null;
        if (warningJS != null) {
            try {
                // Unparseable stored text is replaced by a fresh array, dropping earlier entries.
                ja = new JSONArray(warningJS);
            } catch (JSONException e) {
                ja = new JSONArray();
            }
        } else {
            ja = new JSONArray();
        }
        try {
            JSONObject jsonObj = new JSONObject();
            jsonObj.put("id", id);
            jsonObj.put("deadline", now);
            // Appends even when the id already exists; getValidWarning removes duplicates later.
            ja.put(jsonObj);
            saveWarning(context, ja.toString());
        } catch (JSONException e) {

        }
    }

    public static String getValidWarning(Context context) {
        StringBuilder sb = new StringBuilder();
        String warningJS = getWarning(context);
        if (warningJS != null) {
            try {
                JSONArray ja = new JSONArray(warningJS);
                JSONArray newJa = new JSONArray();
                HashSet<Integer> set = new HashSet<Integer>();
                int length = ja.length();
                for (int i = 0; i < length; ++i) {
                    JSONObject jo = ja.optJSONObject(i);
                    long deadline = jo.optLong("deadline");
                    // An entry without a deadline reads as 0 and is dropped.
                    if (deadline > System.currentTimeMillis()) {
                        int id = jo.optInt("id");
                        // Keeps the first unexpired entry per id; e.g. entries 7, 9, 7 give "7,9".
                        if (!set.contains(id)) {
                            // The comma goes before every id except the first.
                            if (set.size() != 0) {
                                sb.append(",");
                            }
                            sb.append(id);
                            newJa.put(jo);
                            set.add(id);
                        }
                    }
                }
                // Rewrites storage with only the surviving entries, so each read prunes expired
                // ones.
                saveWarning(context, newJa.toString());
            } catch (JSONException e) {

            }
        }
        return sb.toString();
    }
}
