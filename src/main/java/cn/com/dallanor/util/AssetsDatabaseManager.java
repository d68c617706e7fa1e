/*
 * Gives process-wide access to SQLite databases that ship inside the app's assets. The singleton
 * must be created with initManager before getManager returns anything but null. On first use,
 * getDatabase copies the asset into the package's database directory and records a per-name
 * "copied" flag in SharedPreferences. It opens the file and caches the handle by name. Later calls
 * reuse the handle until closeDatabase or closeAllDatabase removes it.
 */
package cn.com.dallanor.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

public class AssetsDatabaseManager {



	/** 管理器单例 */
	private static AssetsDatabaseManager mInstance = null;
	/** assets数据库路径 */
	private static String databasepath = "/data/data/%s/database";//$NON-NLS-1$
	/** 存放数据库 */
	private Map<String, SQLiteDatabase> databases = new HashMap<String, SQLiteDatabase>();
	/** 上下文 */
	private Context context = null;

	private AssetsDatabaseManager(Context context) {
		this.context = context;

	}

	/**
	 * 初使化sql管理器
	 * 
	 * @param context
	 *            上下文
	 */
	public static void initManager(Context context) {
		// Only the first context is kept, and later initManager calls change nothing.
		if (mInstance == null) {
			mInstance = new AssetsDatabaseManager(context);
		}
	}

	/**
	 * 获得一个sql管理器实例
	 * 
	 * @return 实例
	 */
	public static AssetsDatabaseManager getManager() {
		return mInstance;
	}

	/**
	 * 得到一个数据库数据库
	 * 
	 * @param dbName
	 *            数据库名
	 * @return SQLiteDatabase 返回的数据库
	 */
	public SQLiteDatabase getDatabase(String dbName) {

		/**
		 * 检测是否存在已打开的数据库，如果有就直接返回
		 */
		if (databases.get(dbName) != null) {
			Log.createDBLog(context,String.format("Return a database copy of %s", dbName));//$NON-NLS-1$
			return databases.get(dbName);
		}

		// With no context there is nowhere to copy to and no preferences to read, so the lookup
		// stops here.
		if (context == null) {
			return null;
		}

		String sFile = getDatabaseFile(dbName);

		SharedPreferences versionSP = context.getSharedPreferences(
				AssetsDatabaseManager.class.toString(), Context.MODE_PRIVATE);
		// The flag is stored per database name. The asset is copied again when the flag is unset
		// or when the file has been deleted.
		boolean copy = versionSP.getBoolean(dbName, false);

		File dbf = new File(sFile);
		if (!copy || !dbf.exists()) {
			Log.createDBLog(context, String.format("Create database %s", dbName));//$NON-NLS-1$
			String sFilePath = getDatabaseFilepath();
			File dirFile = new File(sFilePath);
			if (!dirFile.exists()) {
				if (!dirFile.mkdirs()) {
					Log.createDBLog(context, "Create \"" + sFilePath + "\" fail!");//$NON-NLS-1$//$NON-NLS-2$
					return null;
				}
			}
			if (!copyAssetsToFilesystem(dbName, sFile)) {
				Log.createDBLog(context, String.format("Copy %s to %s fail!", dbName, sFile));//$NON-NLS-1$
				return null;
			} else {
				// The flag is set only after a full copy. A failed or partial copy leaves it
				// unset, so the next call copies again.
				versionSP.edit().putBoolean(dbName, true).commit();
			}
		}

		// Without OPEN_READONLY the file opens read-write. The handle is cached only when the open
		// succeeds.
		SQLiteDatabase db = SQLiteDatabase.openDatabase(sFile, null,
				SQLiteDatabase.NO_LOCALIZED_COLLATORS);
		if (db != null) {
			databases.put(dbName, db);
		}
		return db;
	}

	private String getDatabaseFilepath() {
		// For package a.b, this gives /data/data/a.b/database.
		return String.format(databasepath, context.getApplicationInfo().packageName);
	}

	private String getDatabaseFile(String dbName) {
		return getDatabaseFilepath() + "/" + dbName;//$NON-NLS-1$
	}

	private boolean copyAssetsToFilesystem(String assetsSrc, String des) {
		Log.createDBLog(context,"Copy " + assetsSrc + " to " + des);//$NON-NLS-1$//$NON-NLS-2$

		InputStream istream = null;
		OutputStream ostream = null;

		try {
			// assets中的数据库以.mp3后缀存放
			istream = context.getAssets().open(assetsSrc.replace(".db", ".mp3"));//$NON-NLS-1$//$NON-NLS-2$
			ostream = new FileOutputStream(des);

			byte[] buffer = new byte[1024];
			int length;
			// The loop copies in 1 KB chunks until read returns -1 at end of stream.
			while ((length = istream.read(buffer)) > 0) {
				ostream.write(buffer, 0, length);
			}

			istream.close();
			ostream.close();
		} catch (Exception e) {

			try {
				if (istream != null) {
					istream.close();
				}
				if (ostream != null) {
					ostream.close();
				}
			} catch (Exception ee) {
				ee.printStackTrace();
			}
			// On failure both streams are closed where opened, and false makes getDatabase return
			// null. The destination file may be left partly written.
			return false;
		}
		return true;
	}

	/**
	 * 关闭数据库
	 * 
	 * @param db
	 *            数据库名
	 * @return 关闭成功返回true
	 */
	public boolean closeDatabase(String db) {
		// An unknown or already closed name returns false, so a second close of the same name does
		// nothing.
		if (databases.get(db) != null) {
			databases.get(db).close();
			databases.remove(db);
			return true;
		}
		return false;
	}

	/**
	 * 关闭所有数据库
	 */
	public static void closeAllDatabase() {
		if (mInstance != null) {
			for (SQLiteDatabase database : mInstance.databases.values()) {
				if (database != null) {
					database.close();
				}
			}
			// Clearing the map makes the next getDatabase reopen each file, without copying again.
			mInstance.databases.clear();
		}
	}
}
