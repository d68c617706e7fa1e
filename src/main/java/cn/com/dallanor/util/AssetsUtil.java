/*
 * Reads index and AQI information from the bundled weather_inf.db through AssetsDatabaseManager.
 * Each public call initialises the manager, opens the database, runs its queries and closes it
 * again, so no handle outlives a call. Index lookup splits a pipe-separated list of per-day
 * numbers, pads each one to 12 characters, and joins index, name, level and introduction tables in
 * the language chosen. It then packs the rows into one JSONObject with numbered keys. AQI lookup
 * picks the row whose min/max range contains the value.
 */
package cn.com.dallanor.util;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.com.dallanor.constants.Constants;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Assets资源数据工具类
 */
public class AssetsUtil {

	private static final String DB_DEFAULT = "weather_inf.db";


	/**
	 * 获取观测指数信息
	 */
	public static JSONArray getIndexInfo(Context context, String[] indexs,
			JSONObject indexJSON, Constants.Language language) {
		JSONArray indexArray = new JSONArray();
		AssetsDatabaseManager.initManager(context);
		AssetsDatabaseManager am = AssetsDatabaseManager.getManager();
		SQLiteDatabase db = am.getDatabase(DB_DEFAULT);
		for (String abbr : indexs) {
			String numbers = indexJSON.optString(abbr);
			if (!CommonUtil.isEmpty(numbers)) {
				// Abbreviations with a blank or missing entry in indexJSON add nothing, so the
				// array can be shorter than indexs.
				indexArray.put(getOneIndex(db, abbr, numbers, language));
			}
		}
		am.closeDatabase(DB_DEFAULT);
		return indexArray;
	}

	/**
	 * Both placeholders get the same suffix, for example en gives level_en and intro_en. abbr and
	 * the padded number are bound as parameters.
	 */
	private static final String SQL_INDEX = "select n.name, l.level_%1$s, it.intro_%2$s from weather_index as ind left join weahter_index_name as n on n.abbr=ind.abbr left join weather_index_level as l on l.level=ind.level left join weather_index_introduction as it on it.intro=ind.intro where ind.abbr=? and ind.number=?";

	private static JSONObject getOneIndex(SQLiteDatabase db, String abbr,
			String numbers, Constants.Language language) {
		JSONObject indexJSON = new JSONObject();
		try {
			// 添加缩写
			indexJSON.put("i1", abbr);
			String[] days = numbers.split("\\|");
			int dayCount = days.length;
			// The layout is i1 for the abbreviation, i2 for the name, i3 for an empty string, then
			// two keys per day: day 0 uses i4/i5 and day 1 uses i6/i7.
			int i = 4;
			// 是否已添加名称
			boolean isFirst = false;
			for (int k = 0; k < dayCount; k++) {
				ArrayList<String> list = getOnDayIndex(db, abbr,
						checkId(days[k]), language);
				if (list != null) {
					// 添加名称
					if (!isFirst) {
						// The name comes from the first day that has a row, and it is written only
						// once.
						indexJSON.put("i2", list.get(0));
						indexJSON.put("i3", "");
						isFirst = true;
					}
					indexJSON.put("i" + (i), list.get(1));
					indexJSON.put("i" + (i + 1), list.get(2));
				}
				// The index moves on even when a day has no row, so a missing day leaves a gap in
				// the keys. For example, without day 0 the keys start at i6.
				i = i + 2;
			}
			return indexJSON;
		} catch (JSONException e) {
			return indexJSON;
		}
	}

	private static ArrayList<String> getOnDayIndex(SQLiteDatabase db,
			String abbr, String number, Constants.Language language) {
		ArrayList<String> list = null;
		String type = null;
		// ZH_CN maps to "zh", not "zh_cn", because the column suffixes are en and zh. Any other
		// language value leaves type null.
		switch (language) {
		case EN:
			type = "en";
			break;
		case ZH_CN:
			type = "zh";
			break;
		default:
			break;
		}
		Cursor cursor = null;
		try {
			cursor = db.rawQuery(String.format(SQL_INDEX, type, type),
					new String[] { abbr, number });
			if (cursor.moveToFirst()) {
				String name = cursor
						.getString(cursor.getColumnIndex("name"));
				String levelIn = cursor.getString(cursor
						.getColumnIndex("level_" + type));
				String intro = cursor.getString(cursor
						.getColumnIndex("intro_" + type));				
				// The list is always [name, level, intro]. null means no matching row or a query
				// error, and the caller skips that day.
				list = getArrayList(name, levelIn, intro);
			}
		} catch (Exception e) {
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return list;
	}

	/**
	 * 获取空气质量指数信息
	 * 
	 * @return 其中有6个字段level,level_in,color,rgb,effect,measure
	 */

	public static JSONObject getAQI(Context context, String value) {
		JSONObject aqiJSON = new JSONObject();
		AssetsDatabaseManager.initManager(context);
		AssetsDatabaseManager am = AssetsDatabaseManager.getManager();
		SQLiteDatabase db = am.getDatabase(DB_DEFAULT);
		Cursor cursor = null;
		try {
			// The value is bound as a parameter and tested against each row's minN..maxN range.
			// With no match the result stays an empty JSONObject.
			cursor = db.rawQuery(SQL_AQI, new String[] { value });
			if (cursor.moveToFirst()) {
				String level = cursor.getString(cursor.getColumnIndex("level"));
				String levelIn = cursor.getString(cursor
						.getColumnIndex("level_in"));
				String color = cursor.getString(cursor.getColumnIndex("color"));
				String rgb = cursor.getString(cursor.getColumnIndex("rgb"));
				String effect = cursor.getString(cursor
						.getColumnIndex("effect"));
				String measure = cursor.getString(cursor
						.getColumnIndex("measure"));
				aqiJSON.put("level", level);
				aqiJSON.put("level_in", levelIn);
				aqiJSON.put("color", color);
				aqiJSON.put("rgb", rgb);
				aqiJSON.put("effect", effect);
				aqiJSON.put("measure", measure);
			}
		} catch (Exception e) {
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		am.closeDatabase(DB_DEFAULT);
		return aqiJSON;
	}

	private final static String SQL_AQI = "select * from weather_AQI where ? between minN and maxN";

	private static ArrayList<String> getArrayList(String name, String level,
			String intro) {
		ArrayList<String> lists = new ArrayList<String>();
		lists.add(name);
		lists.add(level);
		lists.add(intro);
		return lists;
	}

	private static String checkId(String str) {
		StringBuffer buffer = new StringBuffer();
		buffer.append(str);
		// Short ids are padded on the right with zeros to 12 characters, so "3" becomes "3"
		// followed by eleven zeros. Ids of 12 characters or more are left as they are.
		int count = 12 - str.length();
		if (count > 0) {
			for (int i = 0; i < count; i++) {
				buffer.append("0");
			}
		}
		return buffer.toString();
	}
}
