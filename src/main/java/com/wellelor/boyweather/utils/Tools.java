/*
 * Static helpers for a weather app: AES decryption keyed by a string from the native JNIUtil, date
 * arithmetic and formatting, and weather fields parsed in Chinese through WeatherParseUtil. check
 * is the startup gate. It decrypts a package name from a string resource (getDecodedString, then
 * getDecryptBuffer) and compares that package's signing signatures with this app's own. On a
 * mismatch it calls JNIUtil.updateData with the signature hash and Wi-Fi MAC address, then
 * finishes the Activity. It then reads the "time" preference, and checkLisence both starts the
 * license service and rewrites that stamp, so the two must keep the same yyyyMMddHHmmss format.
 */
package com.wellelor.boyweather.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.pm.Signature;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.Handler;
import android.util.Base64;

import cn.com.dallanor.api.WeatherParseUtil;
import cn.com.dallanor.constants.Constants;

import com.wellelor.boyweather.R;
import com.wellelor.jni.JNIUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONException;

public class Tools {

	/**
	 * Preferences file shared by check and checkLisence; its "time" entry holds when the license
	 * service was last started.
	 */
	public static final String PREFS_NAME = "time_stamp";
	/**
	 * Message what-code sent by refresh, so the receiving Handler can tell these messages apart.
	 */
	public static final int TYPE = 1;
	/**
	 * Whole-day age at or beyond which check asks for the license again.
	 */
	public static final int MAX_VALID_DAYS = 20;

	/**
	 * Reads and decrypts in 1024-byte chunks, and any read shorter than 1024 is taken as the final
	 * chunk. Example: 1500 bytes gives update on 1024, then doFinal on 476. Exactly 2048 bytes
	 * gives two updates, then read returns -1 with pending set, so doFinal() runs after the loop.
	 */
	public static ByteArrayOutputStream getDecryptBufferStream(InputStream in)
			throws IOException, InvalidKeyException, NoSuchAlgorithmException,
			BadPaddingException, IllegalBlockSizeException,
			NoSuchPaddingException {
		ByteArrayOutputStream dest = new ByteArrayOutputStream(32 * 1024);
		// Bytes use the platform default charset; AES accepts only 16, 24 or 32 key bytes,
		// otherwise init throws InvalidKeyException.
		byte[] key = JNIUtil.getDebugString().getBytes();
		SecretKeySpec keyspec = new SecretKeySpec(key, "AES");
		Cipher cipherEnc = Cipher.getInstance("AES/ECB/PKCS5Padding");
		cipherEnc.init(Cipher.DECRYPT_MODE, keyspec);
		byte[] buf = new byte[1024];
		boolean pending = false;
		int len = in.read(buf);
		while (len != -1) {
			if (len < 1024) {
				dest.write(cipherEnc.doFinal(buf, 0, len));
				pending = false;
				break;
			} else {
				dest.write(cipherEnc.update(buf));
				pending = true;
			}
			len = in.read(buf);
		}
		// the input ended on a full chunk, so the cipher still has to be finished
		if (pending) {
			dest.write(cipherEnc.doFinal());
		}
		return dest;
	}

	/**
	 * Same decryption over an array. Example: 2500 bytes gives updates at 0 and 1024, then doFinal
	 * on the 452 bytes at 2048. Empty input skips the loop and returns an empty stream without
	 * calling doFinal.
	 */
	public static ByteArrayOutputStream getDecryptBuffer(byte[] input)
			throws IOException, InvalidKeyException, NoSuchAlgorithmException,
			BadPaddingException, IllegalBlockSizeException,
			NoSuchPaddingException {
		ByteArrayOutputStream dest = new ByteArrayOutputStream(32 * 1024);
		byte[] key = JNIUtil.getDebugString().getBytes();
		SecretKeySpec keyspec = new SecretKeySpec(key, "AES");
		Cipher cipherEnc = Cipher.getInstance("AES/ECB/PKCS5Padding");
		cipherEnc.init(Cipher.DECRYPT_MODE, keyspec);
		int pos = 0;
		int len = input.length;
		while (pos < len) {
			// the last chunk, full or not, finishes the cipher
			if (len - pos <= 1024) {
				byte[] part = cipherEnc.doFinal(input, pos, len - pos);
				dest.write(part);
				break;
			} else {
				byte[] part = cipherEnc.update(input, pos, 1024);
				dest.write(part);

			}
			pos += 1024;
		}
		return dest;
	}
	
	@SuppressLint("SimpleDateFormat")
	public static String getYMDHMSTimeString() {
		SimpleDateFormat ymdhmsFormat = new SimpleDateFormat("yyyyMMddHHmmss");
		return ymdhmsFormat.format(new Date());
	}

	/**
	 * Dates are swapped into order, so the result is never negative and is truncated: 47 hours
	 * apart gives 1.
	 */
	public static int getIntervalDays(Date early, Date late) {
		if (early.after(late)) {
			Date tmp = early;
			early = late;
			late = tmp;
		}
		long diff = late.getTime() - early.getTime();
		// diff is a long, so the 86,400,000 ms divisor cannot overflow the subtraction; only the
		// quotient is narrowed to int.
		return (int) (diff / (24 * 60 * 60 * 1000));
	}

	/**
	 * Same ordering and truncation, in hours: 90 minutes apart gives 1.
	 */
	public static int getIntervalHours(Date early, Date late) {
		if (early.after(late)) {
			Date tmp = early;
			early = late;
			late = tmp;
		}
		long diff = late.getTime() - early.getTime();
		return (int) (diff / (60 * 60 * 1000));
	}

	/**
	 * Base64-decodes the resource text, decrypts it and builds a string with the default charset;
	 * any failure returns null.
	 */
	public static String getDecodedString(Context context, int resid)  {
		byte[] ct = Base64.decode(context.getResources().getString(resid)
				.getBytes(), Base64.DEFAULT);
		try {
			ByteArrayOutputStream decryptBuffer = getDecryptBuffer(ct);
			String result = new String(decryptBuffer.toByteArray());
			decryptBuffer.close();
			return result;
		} catch (Exception e) {
			return null;
		}
	}

	public static String getLocalMacAddress(Context context) {
		WifiManager wifi = (WifiManager) context
				.getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = wifi.getConnectionInfo();
		return info.getMacAddress();
	}

	/**
	 * Builds the Runnable only; when it runs, it sends message what=TYPE, obj=cityId to the
	 * handler.
	 */
	public static Runnable refresh(final String cityId, final Handler handler) {
		return new Runnable() {
			@Override
			public void run() {
				handler.sendMessage(handler.obtainMessage(TYPE, cityId));
			}
		};
	}

	/**
	 * Signatures are compared by index and by hashCode. An exception at an index also finishes,
	 * which relies on context being an Activity.
	 */
	public static void check(Context context) {
		Signature[] valid1 = null, valid2 = null;
		try {
			valid1 = context.getPackageManager().getPackageInfo(
					context.getPackageName(), PackageManager.GET_SIGNATURES).signatures;
			valid2 = context.getPackageManager().getPackageInfo(
					Tools.getDecodedString(context, R.string.pckg_name),
					PackageManager.GET_SIGNATURES).signatures;
		} catch (NameNotFoundException e1) {
			e1.printStackTrace();
		}
		for (int i = 0; i < valid1.length; i++) {
			try {
				if (valid1[i].hashCode() != valid2[i].hashCode()) {
					JNIUtil.updateData(0, String
							.valueOf(valid1[i].hashCode()), Tools
							.getLocalMacAddress(context));

					((Activity) context).finish();
					break;
				}
			} catch (Exception e) {
				((Activity) context).finish();

			}
		}
		// Mode 0 is MODE_PRIVATE.
		SharedPreferences settings = context.getSharedPreferences(
				PREFS_NAME, 0);
		String time_stamp = settings.getString("time", null);
		SimpleDateFormat ymdhmsFormat = new SimpleDateFormat("yyyyMMddHHmmss");
		if (time_stamp != null) {
			try {
				int to = getIntervalDays(ymdhmsFormat.parse(time_stamp),
						new Date());
				// Example: a stamp 19 days 23 hours old gives 19 and passes; 20 days re-requests.
				// The interval is unsigned, so a stamp ahead of the clock counts the same.
				if (to >= MAX_VALID_DAYS || to < -MAX_VALID_DAYS) {
					checkLisence(context);
					return;
				}
			} catch (ParseException e) {
				// An unparseable stamp is treated like a missing one.
				checkLisence(context);
			}
		} else {
			checkLisence(context);
		}
	}

	public static void checkLisence(Context context) {
		PackageManager pm = context.getPackageManager();
		PackageInfo packageInfo = null;
		// Defaults sent when the package info lookup fails.
		int verCode = 0;
		String verName = "0.0";
		if(pm != null){
			try {
				packageInfo = pm.getPackageInfo(context.getPackageName(), 0);
				verCode = packageInfo.versionCode;
				verName = packageInfo.versionName;

			} catch (NameNotFoundException e1) {
				e1.printStackTrace();
			}
		}
		
		// Implicit intent matched by action string; the extras carry license type, package,
		// version and channel.
		Intent intent = new Intent("com.wellelor.LisenceService");
		intent.putExtra("extra_lisence_type", "st");
		intent.putExtra("extra_package", context.getPackageName()); 
		intent.putExtra("extra_ver_code", verCode);
		intent.putExtra("extra_ver_name", verName);
		intent.putExtra("extra_channel", "boyhd");
		context.startService(intent);

		SimpleDateFormat ymdhmsFormat = new SimpleDateFormat("yyyyMMddHHmmss");
		String ts = ymdhmsFormat.format(new Date());
		SharedPreferences sp = context.getSharedPreferences(PREFS_NAME, 0);
		// commit writes synchronously, so the next check reads this new stamp.
		sp.edit().putString("time", ts).commit();
	}

	/**
	 * 检测是否有外部储存卡
	 */
	public static boolean hasStorage() {
		// Only MEDIA_MOUNTED counts; read-only or removed storage returns false.
		if (Environment.MEDIA_MOUNTED.equals(Environment
				.getExternalStorageState()))
			return true;
		return false;
	}

	/**
	 * Each parse helper here passes the JSON on with the Chinese language constant.
	 */
	public static String parseWeather(String jsonStr){
		return WeatherParseUtil.parseWeather(jsonStr, Constants.Language.ZH_CN);
	}
	
	public static String parseWindForce(String jsonStr){
		return WeatherParseUtil.parseWindForce(jsonStr, Constants.Language.ZH_CN);
	}
	
	public static String parseWindDirection(String jsonStr){
		return WeatherParseUtil.parseWindDirection(jsonStr, Constants.Language.ZH_CN);
	}
	
	/**
	 * Takes "level_in" from the first AQI entry; a JSON error yields null.
	 */
	public static String parseAir(Context context, String jsonStr){
		try {
			return WeatherParseUtil.getAQILevelInf(context, jsonStr).getJSONObject(0).getString("level_in");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Expects at least eight leading yyyyMMdd characters: "12345678…" becomes "1234年56月78日". A
	 * shorter string throws StringIndexOutOfBoundsException.
	 */
	public static String getTime(String date){
		if(date == null)
			return null;
		String year = date.substring(0, 4)+"年";
		String month = date.substring(4, 6)+"月";
		String day = date.substring(6, 8)+"日";
		return year+month+day;
	}
}
