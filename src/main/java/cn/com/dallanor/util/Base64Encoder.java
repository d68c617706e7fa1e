/*
 * Thin wrapper that turns bytes into one line of standard Base64 using Android's Base64 class.
 */
package cn.com.dallanor.util;

import android.util.Base64;

public class Base64Encoder {

	/**
	 * 标准Base64编码,不换行
	 */
	public static String encode(byte[] data) {
		return Base64.encodeToString(data, Base64.NO_WRAP);
	}
}
