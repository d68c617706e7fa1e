package com.wellelor.boyweather;

import android.app.Application;
import android.database.sqlite.SQLiteDatabase;

import com.wellelor.boyweather.utils.DButil;

/**
 * 应用程序入口 初始化数据
 */
public class BoyWeatherApplication extends Application {
	private SQLiteDatabase database;

	@Override
	public void onCreate() {
		try {
			database = SQLiteDatabase.openOrCreateDatabase(getFilesDir()
					.toString() + "/city.db", null);
			// Throws once the table exists.
			database.execSQL("create table city_id(name char, code char)");
		} catch (Exception e) {
			// 表已存在
		} finally {
			if (database != null) {
				database.close();
			}
		}
		// Every start, so a copy that failed is done again; copyDB skips an existing area.db.
		DButil.copyDB(getBaseContext());

		super.onCreate();
	}
}
