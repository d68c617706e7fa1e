/*
 * Writes debug-level logcat messages under two separate tags, so database output and push output
 * can be filtered apart.
 */
package cn.com.dallanor.util;

import android.content.Context;

public class Log {
	private static final String TAG_DB = "dallanor_db";
	private static final String TAG_PN = "dallanor_push";

	/**
	 * 数据库日志
	 */
	public static void createDBLog(Context context, String msg) {
		android.util.Log.d(TAG_DB, msg);
	}

	/**
	 * 推送日志
	 */
	public static void ceratePNLog(Context context, String msg) {
		android.util.Log.d(TAG_PN, msg);
	}
}
