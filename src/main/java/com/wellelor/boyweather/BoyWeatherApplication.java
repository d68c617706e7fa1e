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
			// Throws once the table exists, which skips copyDB below, so the copy runs only when
			// the table is first created.
			database.execSQL("create table city_id(name char, code char)");
			DButil.copyDB(getBaseContext());
		} catch (Exception e) {
			// 表已存在时不再复制数据库
		} finally {
			if (database != null) {
				database.close();
			}
		}

		super.onCreate();
	}
}
