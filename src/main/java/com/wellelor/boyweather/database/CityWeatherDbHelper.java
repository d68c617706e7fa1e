/*
 * Opens city.db at schema version 1 and, when the file is first created, builds one weather table
 * whose columns are all declared char.
 */
package com.wellelor.boyweather.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class CityWeatherDbHelper extends SQLiteOpenHelper {
	public CityWeatherDbHelper(Context context) {
		// 参数说明：第一个为上下文，第二个为数据库名，第三个为游标工厂，第四个为版本号
		super(context, "city.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// char columns get text affinity in SQLite, and with no primary key the schema does not
		// reject rows with the same name.
		db.execSQL("create table weather(name char, code char, refresh char, real_temp char," +
				"ws char, time char, week_date char, cy char, cy48 char," +
				"uv char, uv48 char," +
				"co char, cl char, ls char, ag char, " +
				"temp1 char, temp2 char, temp3 char, temp4 char, temp5 char," +
				"weather1 char, weather2 char, weather3 char, weather4 char, weather5 char," +
				"wind1 char, wind2 char, wind3 char, wind4 char, wind5 char, " +
				"fl1 char,  fl2 char,  fl3 char,  fl4 char,  fl5 char )");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Upgrading drops the table with all its rows and recreates it empty, so raising the
		// version in the constructor discards stored data.
		db.execSQL("DROP TABLE IF EXISTS weather");
		onCreate(db);

	}

}
