/*
 * Stores each followed city's weather in the weather table of CityWeatherDbHelper's database. It
 * looks up area names and codes in a separate area.db file under the app's files directory. insert
 * or insertLocation adds a row with a name, a code and a refresh time, and a code already present
 * is never added twice. update then fills that row's weather columns, matched by name. query and
 * queryCurrent read rows back into RealTimeInfo and WeatherInfo objects and pass them to
 * WeatherLayout views. Numbered columns 1 to 5 map to list indexes 0 to 4.
 */
package com.wellelor.boyweather.utils;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;

import com.wellelor.boyweather.RealTimeInfo;
import com.wellelor.boyweather.WeatherInfo;
import com.wellelor.boyweather.database.CityWeatherDbHelper;
import com.wellelor.boyweather.fragment.WeatherLayout;

import java.util.ArrayList;

public class CityIdDBUtil {

	/**
	 * Set by each queryCurrent call and read by the worker thread that call starts.
	 */
	private Handler mHandler;
	private Context mContext;
	/**
	 * Owns the connection to the weather table. Every weather read and write goes through it until
	 * closeDB.
	 */
	private CityWeatherDbHelper dbHelper;
	private final String DATABASE_PATH = Environment.getExternalStorageDirectory().getAbsolutePath()
			+ "/.BoyWeather";
	/**
	 * Both area lookups open this file name inside getFilesDir(), which is where DButil.copyDB
	 * copies it.
	 */
	private final String DATABASE_FILENAME = "area.db";

	public CityIdDBUtil(Context context) {
		this.mContext = context;
		dbHelper = new CityWeatherDbHelper(context);
	}

	/** 按城市ID查出地名，未插入过时插入天气表 */
	public void insert(String id , String time) {
		// A code that is not in table_area gives null, and nothing is inserted. A code already in
		// weather is also skipped, so repeated calls add at most one row.
		String areaName = queryAreaName(id);

		if (areaName != null) {
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			if (!isInserted(id)) {
				db.execSQL(
						"insert into weather (name , code, refresh) values (? , ?, ? )",
						new Object[] { areaName, id , time });
			}
		}
	}
	
	/*****增加位置****/
	public void insertLocation(String areaName , String id , String time){
		// Unlike insert, the name comes from the caller and area.db is not read. Duplicates are
		// still judged by code, so the same code under a different name is skipped.
		if(areaName != null){
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			if (!isInserted(id)) {
				db.execSQL(
						"insert into weather (name , code, refresh) values (? , ?, ? )",
						new Object[] {areaName, id , time });
			}
		}
	}
	
	/**
	 * If several rows share the name, the refresh value of the first returned row is used. Returns
	 * null when no row matches.
	 */
	public String queryRefresh(String name){
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor cursor = db.rawQuery("select * from weather where name = ? ",
				new String[] { name });
		 String refresh = null;
		if (cursor.moveToNext()) {
			refresh = cursor.getString(cursor.getColumnIndex("refresh"));
		}
		cursor.close();
		return refresh;
	}
	
	/**
	 * Returns the name from the first row in the order SQLite returns them, since there is no
	 * ORDER BY. Returns null when the table is empty.
	 */
	public String queryLocationName() {
		String areaName;
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor cursor = db.rawQuery("select name from weather ", new String[] {});
		if (cursor.moveToFirst()) {
			areaName = cursor.getString(0);
		} else {
			areaName = null;
		}
		cursor.close();
		return areaName;
	}

	/**
	 * position must lie between 0 and getCount()-1, because move is relative to the first row. For
	 * example, with three rows, position 2 moves from row 0 to row 2 and returns the third name. A
	 * position past the end leaves the cursor off any row, and getString throws.
	 */
	public String queryLocationName(int position) {
		String areaName;
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor cursor = db.rawQuery("select name from weather ", new String[] {});
		if (cursor.getCount() > 0) {
			if (cursor.moveToFirst()) {
				cursor.move(position);
				areaName = cursor.getString(0);
			} else {
				areaName = null;
			}

		} else {
			areaName = null;
		}
		cursor.close();
		return areaName;
	}

	/**
	 * True when any weather row already has this code. The cursor is closed on both paths.
	 */
	private boolean isInserted(String id) {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor cursor = db.rawQuery("select * from weather where code = ? ",
				new String[] { id });
		if (cursor.getCount() > 0) {
			cursor.close();
			return true;
		}
		cursor.close();
		return false;
	}

	/** 更新该城市的数据 */
	public void update(RealTimeInfo realTime, WeatherInfo forecast) {
		// Placeholders and array entries pair up in order. First come the 12 single values. Then
		// come temps, weathers, winds and wind scales, each at indexes 0 to 4, for 32 values in
		// all. The city name comes last, for the where clause. Every list must hold five entries
		// or get throws before any SQL runs. A name with no matching row updates nothing.
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		db.execSQL(
				"update weather set real_temp = ?, ws = ?,time = ?, week_date = ?, cy = ?,cy48 = ?,uv = ?,uv48 = ?,co = ?,cl = ?,ls = ?, ag = ?, temp1 = ?,temp2 = ?,temp3 = ?,temp4 = ?,temp5 = ?,weather1 = ?, weather2 = ?, weather3 = ?, weather4 = ?, weather5 = ?, wind1 = ?, wind2 = ?, wind3 = ?, wind4 = ?, wind5 = ?, fl1 = ?,fl2 = ?,fl3 = ?,fl4 = ?,fl5 = ?  where name = ?",
				new String[] { realTime.temp, realTime.wind, realTime.time,
						forecast.weekDate, forecast.cy, forecast.cy48,
						forecast.uv, forecast.uv48, forecast.co, forecast.cl,
						forecast.ls, forecast.ag, forecast.getTemps().get(0),
						forecast.getTemps().get(1), forecast.getTemps().get(2),
						forecast.getTemps().get(3), forecast.getTemps().get(4),
						forecast.getWeathers().get(0),
						forecast.getWeathers().get(1),
						forecast.getWeathers().get(2),
						forecast.getWeathers().get(3),
						forecast.getWeathers().get(4),
						forecast.getWinds().get(0), forecast.getWinds().get(1),
						forecast.getWinds().get(2), forecast.getWinds().get(3),
						forecast.getWinds().get(4),
						forecast.getWindScales().get(0),
						forecast.getWindScales().get(1),
						forecast.getWindScales().get(2),
						forecast.getWindScales().get(3),
						forecast.getWindScales().get(4), realTime.getCity() });
	}

	/** 读取所有城市的天气数据并显示到对应的布局 */
	public void query(ArrayList<WeatherLayout> layouts) {
		RealTimeInfo realTime = new RealTimeInfo();
		WeatherInfo forecast = new WeatherInfo();
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor cursor = db.rawQuery("select * from weather ", new String[] {});
		// Row i goes to layouts.get(i). So layouts must have at least as many entries as the table
		// has rows, in the order the query returns them.
		int i = 0;
		cursor.moveToFirst();
		// On an empty table moveToFirst fails and isAfterLast is true, so no layout is touched.
		while (!cursor.isAfterLast()) {

			ArrayList<String> temp = new ArrayList<String>();
			ArrayList<String> weather = new ArrayList<String>();
			ArrayList<String> wind = new ArrayList<String>();
			ArrayList<String> fl = new ArrayList<String>();
			// 每个布局保存自己的数据对象，不可共用
			realTime = new RealTimeInfo();
			forecast = new WeatherInfo();
			realTime.setCity(cursor.getString(cursor.getColumnIndex("name")));
			realTime.setTemp(cursor.getString(cursor
					.getColumnIndex("real_temp")));
			realTime.setWind(cursor.getString(cursor.getColumnIndex("ws")));
			realTime.setTime(cursor.getString(cursor.getColumnIndex("time")));

			forecast.setWeekDate(cursor.getString(cursor
					.getColumnIndex("week_date")));
			forecast.setCy(cursor.getString(cursor.getColumnIndex("cy")));
			forecast.setCy48(cursor.getString(cursor.getColumnIndex("cy48")));
			forecast.setUv(cursor.getString(cursor.getColumnIndex("uv")));
			forecast.setUv48(cursor.getString(cursor.getColumnIndex("uv48")));
			forecast.setCo(cursor.getString(cursor.getColumnIndex("co")));
			forecast.setCl(cursor.getString(cursor.getColumnIndex("cl")));
			forecast.setLs(cursor.getString(cursor.getColumnIndex("ls")));
			forecast.setAg(cursor.getString(cursor.getColumnIndex("ag")));
			// Columns temp1 to temp5 become temps indexes 0 to 4, matching how update wrote them.
			// Later, fl1 to fl5 fill the wind-scale list.
			temp.add(cursor.getString(cursor.getColumnIndex("temp1")));
			temp.add(cursor.getString(cursor.getColumnIndex("temp2")));
			temp.add(cursor.getString(cursor.getColumnIndex("temp3")));
			temp.add(cursor.getString(cursor.getColumnIndex("temp4")));
			temp.add(cursor.getString(cursor.getColumnIndex("temp5")));
			forecast.setTemps(temp);

			weather.add(cursor.getString(cursor.getColumnIndex("weather1")));
			weather.add(cursor.getString(cursor.getColumnIndex("weather2")));
			weather.add(cursor.getString(cursor.getColumnIndex("weather3")));
			weather.add(cursor.getString(cursor.getColumnIndex("weather4")));
			weather.add(cursor.getString(cursor.getColumnIndex("weather5")));
			forecast.setWeathers(weather);

			wind.add(cursor.getString(cursor.getColumnIndex("wind1")));
			wind.add(cursor.getString(cursor.getColumnIndex("wind2")));
			wind.add(cursor.getString(cursor.getColumnIndex("wind3")));
			wind.add(cursor.getString(cursor.getColumnIndex("wind4")));
			wind.add(cursor.getString(cursor.getColumnIndex("wind5")));
			forecast.setWinds(wind);

			fl.add(cursor.getString(cursor.getColumnIndex("fl1")));
			fl.add(cursor.getString(cursor.getColumnIndex("fl2")));
			fl.add(cursor.getString(cursor.getColumnIndex("fl3")));
			fl.add(cursor.getString(cursor.getColumnIndex("fl4")));
			fl.add(cursor.getString(cursor.getColumnIndex("fl5")));
			forecast.setWindScales(fl);

			layouts.get(i).setWeather(realTime, forecast);
			cursor.moveToNext();
			i++;
		}
		cursor.close();
	}

	public void queryCurrent(final ArrayList<WeatherLayout> layouts,
			final String name, final int position) {
		// The no-argument Handler binds to the calling thread's Looper. The database read and
		// setWeather below therefore run on the caller's thread, not on the worker. The caller
		// needs a Looper, as the UI thread has.
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				RealTimeInfo realTime = new RealTimeInfo();
				WeatherInfo forecast = new WeatherInfo();
				SQLiteDatabase db = dbHelper.getReadableDatabase();
				Cursor cursor = db.rawQuery(
						"select * from weather where name = ? ",
						new String[] { name });
				// If no row has this name, the layout is left as it was.
				if (cursor.moveToFirst()) {

					ArrayList<String> temp = new ArrayList<String>();
					ArrayList<String> weather = new ArrayList<String>();
					ArrayList<String> wind = new ArrayList<String>();
					ArrayList<String> fl = new ArrayList<String>();
					realTime.setCity(cursor.getString(cursor
							.getColumnIndex("name")));
					realTime.setTemp(cursor.getString(cursor
							.getColumnIndex("real_temp")));
					realTime.setWind(cursor.getString(cursor
							.getColumnIndex("ws")));
					realTime.setTime(cursor.getString(cursor
							.getColumnIndex("time")));

					forecast.setWeekDate(cursor.getString(cursor
							.getColumnIndex("week_date")));
					forecast.setCy(cursor.getString(cursor.getColumnIndex("cy")));
					forecast.setCy48(cursor.getString(cursor
							.getColumnIndex("cy48")));
					forecast.setUv(cursor.getString(cursor.getColumnIndex("uv")));
					forecast.setUv48(cursor.getString(cursor
							.getColumnIndex("uv48")));
					forecast.setCo(cursor.getString(cursor.getColumnIndex("co")));
					forecast.setCl(cursor.getString(cursor.getColumnIndex("cl")));
					forecast.setLs(cursor.getString(cursor.getColumnIndex("ls")));
					forecast.setAg(cursor.getString(cursor.getColumnIndex("ag")));
					temp.add(cursor.getString(cursor.getColumnIndex("temp1")));
					temp.add(cursor.getString(cursor.getColumnIndex("temp2")));
					temp.add(cursor.getString(cursor.getColumnIndex("temp3")));
					temp.add(cursor.getString(cursor.getColumnIndex("temp4")));
					temp.add(cursor.getString(cursor.getColumnIndex("temp5")));
					forecast.setTemps(temp);

					weather.add(cursor.getString(cursor
							.getColumnIndex("weather1")));
					weather.add(cursor.getString(cursor
							.getColumnIndex("weather2")));
					weather.add(cursor.getString(cursor
							.getColumnIndex("weather3")));
					weather.add(cursor.getString(cursor
							.getColumnIndex("weather4")));
					weather.add(cursor.getString(cursor
							.getColumnIndex("weather5")));
					forecast.setWeathers(weather);

					wind.add(cursor.getString(cursor.getColumnIndex("wind1")));
					wind.add(cursor.getString(cursor.getColumnIndex("wind2")));
					wind.add(cursor.getString(cursor.getColumnIndex("wind3")));
					wind.add(cursor.getString(cursor.getColumnIndex("wind4")));
					wind.add(cursor.getString(cursor.getColumnIndex("wind5")));
					forecast.setWinds(wind);

					fl.add(cursor.getString(cursor.getColumnIndex("fl1")));
					fl.add(cursor.getString(cursor.getColumnIndex("fl2")));
					fl.add(cursor.getString(cursor.getColumnIndex("fl3")));
					fl.add(cursor.getString(cursor.getColumnIndex("fl4")));
					fl.add(cursor.getString(cursor.getColumnIndex("fl5")));
					forecast.setWindScales(fl);

					layouts.get(position).setWeather(realTime, forecast);
				}
				cursor.close();
				super.handleMessage(msg);
			}

		};
		// mHandler is assigned before the thread starts. This order matters because the runnable
		// reads the field only when it runs.
		new Thread(messageSender(layouts, name, position)).start();
	}

	/**
	 * The returned runnable only sends an empty message to mHandler, and handleMessage does not
	 * read the message's content.
	 */
	private Runnable messageSender(final ArrayList<WeatherLayout> layouts,
			final String name, final int position) {
		return new Runnable() {
			@Override
			public void run() {
				mHandler.sendEmptyMessage(0x000);
			}
		};
	}

	/**
	 * Removes every weather row with that name, not only one. A null name becomes the text "null".
	 */
	public void delete(String cityname) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();

		db.delete("weather", "name=?", new String[] { String.valueOf(cityname) });
	}

	/**
	 * 查询地区名
	 * 
	 * @param areaId
	 *            地区ID
	 * @return 地区名，查不到时为null
	 */
	public String queryAreaName(String areaId) {
		// Opens its own connection to area.db on each call and closes it before returning. The
		// file must already contain table_area. openOrCreateDatabase creates an empty file when
		// the file is missing, and the query then fails.
		String dbPath = mContext.getFilesDir().getAbsolutePath() 
		+ "/" + DATABASE_FILENAME;
		String areaName = null;
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(dbPath, null);
		Cursor cursor = db.rawQuery(
				"select name from table_area where code=?",
				new String[] { areaId });
		// If a code appears more than once, the name from the first returned row is used.
		if (cursor.getCount() > 0) {
			cursor.moveToFirst();
			areaName = cursor
					.getString(cursor.getColumnIndex("name"));
		}
		cursor.close();
		db.close();
		return areaName;
	}

	/**
	 * 查询地区ID
	 * 
	 * @param areaName
	 *            地名
	 * @return 地区ID，查不到时为null
	 */
	public String queryAreaId(String areaName) {

		String areaId = null;
		// The null check comes before opening the file, because rawQuery throws on a null bind
		// argument.
		if (areaName == null) {
			return null;
		}

		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(mContext.getFilesDir().getAbsolutePath() 
		+ "/" + DATABASE_FILENAME, null);
		Cursor cursor = db.rawQuery(
				"select code from table_area where name = ?",
				new String[] { areaName });
		if (cursor.getCount() > 0) {
			cursor.moveToFirst();
			areaId = cursor.getString(cursor.getColumnIndex("code"));
		}
		cursor.close();

		db.close();
		return areaId;
	}

	/**
	 * Closes the shared helper connection. A later weather call reopens it through the helper's
	 * getReadableDatabase or getWritableDatabase.
	 */
	public void closeDB() {
		dbHelper.close();
	}

	/**
	 * Counts the rows in the weather table, one for each city added through insert or
	 * insertLocation.
	 */
	public int getCount() {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor cursor = db.rawQuery("select * from weather  ", new String[] {});
		int count = cursor.getCount();
		cursor.close();
		return count;
	}
}
