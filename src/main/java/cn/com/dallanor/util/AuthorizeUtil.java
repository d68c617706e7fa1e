/*
 * Keeps app authorization for the weather data service cached in a private SharedPreferences file
 * and renews it when needed. isExpires trusts a cached expiration time while it is in the future.
 * Otherwise it posts the app key from the manifest meta-data to the authorize endpoint. On SUCCESS
 * it stores the returned expiration and upload values. getBaseUpload returns the stored upload
 * value as Base64 for use in data requests.
 */
package cn.com.dallanor.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

/**
 * OAuth权限应用Util
 */
public class AuthorizeUtil {

	private static final String EXPIRATION = "expiration";
	private static final String UPLOAD = "upload";

	/**
	 * 判断是否验证过期，过期时重新请求授权
	 * 
	 * @param context
	 *            上下文
	 * @return 过期返回true,否则返回false
	 */
	public static boolean isExpires(Context context) {
		try {
			String expirationDate = getExpiration(context);
			// With no cached expiration, the answer depends only on a fresh authorization. Success
			// means not expired.
			if (CommonUtil.isEmpty(expirationDate)) {
				return !oauthWeather(context);
			} else {
				SimpleDateFormat ft = new SimpleDateFormat(
						"yyyy-MM-dd HH:mm:ss");
				// The date is parsed in the device's default time zone. An unparsable string
				// throws and goes to the catch below.
				Date date = ft.parse(expirationDate);
				Date now = new Date();
				boolean isAfter = date.after(now);// 未过期
				if (isAfter) {
					return false;
				} else {
					return !oauthWeather(context);
				}
			}
		} catch (Exception e) {
			// Any error, including a parse failure, falls back to authorizing again. true is
			// returned only when that attempt also fails.
			return !oauthWeather(context);
		}
	}

	/**
	 * 用AppKey向服务器请求授权，成功则缓存授权数据
	 * 
	 * @return 授权成功返回true
	 */
	@SuppressWarnings("deprecation")
	private static boolean oauthWeather(Context context) {
		String key = getAppKey(context);
		// A missing WEATHER_APPKEY gives null or "", and either one fails before any network call.
		if (CommonUtil.isEmpty(key)) {
			return false;
		} else {
			try {
				JSONObject postParams = new JSONObject();
				postParams.put("method", "authorize");
				JSONObject paramJSON = new JSONObject();
				paramJSON.put("appKey", key);
				postParams.put("param", paramJSON);
				// The body is {"method":"authorize","param":{"appKey":key}}.
				String result = new NetworkUtility().post(
						"http://app.provider.example/appManage",
						postParams.toString(), false, true, true, false);
				if ("error".equals(result)) {
					return false;
				} else {
					JSONObject json = new JSONObject(result);
					if ("SUCCESS".equals(json.optString("status"))) {
						// If data is absent, optJSONObject returns null and the call throws. The
						// catch turns that into false and nothing is saved.
						saveOauthData(
								context,
								json.optJSONObject("data").optString(
										EXPIRATION),
								json.optJSONObject("data").optString(UPLOAD));
						return true;
					} else {
						return false;
					}
				}
			} catch (Exception e) {
				return false;
			}
		}
	}

	/**
	 * 获取AppKey
	 * 
	 * @param context
	 *            上下文
	 */
	public static String getAppKey(Context context) {
		try {
			ApplicationInfo appInfo = context.getPackageManager()
					.getApplicationInfo(context.getPackageName(),
							PackageManager.GET_META_DATA);
			// metaData is null when the manifest has no meta-data, which throws and returns "". A
			// missing key returns null.
			return appInfo.metaData.getString("WEATHER_APPKEY");
		} catch (Exception e) {
			return "";
		}
	}

	private static void saveOauthData(Context context, String expiration,
			String upload) {
		// The save and the two getters share one preferences file, so the values written here are
		// what isExpires and getBaseUpload read.
		SharedPreferences preferences = context.getSharedPreferences(
				"chinaweather.authorize.cache", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString(EXPIRATION, expiration);
		editor.putString(UPLOAD, upload);
		editor.commit();
	}

	private static String getExpiration(Context context) {
		SharedPreferences preferences = context.getSharedPreferences(
				"chinaweather.authorize.cache", Context.MODE_PRIVATE);
		return preferences.getString(EXPIRATION, "");
	}

	private static String getUpload(Context context) {
		SharedPreferences preferences = context.getSharedPreferences(
				"chinaweather.authorize.cache", Context.MODE_PRIVATE);
		return preferences.getString(UPLOAD, "");
	}

	/**
	 * 返回Base64编码的UK
	 * 
	 * @param context
	 *            上下文
	 * @return UK
	 * @throws UnsupportedEncodingException
	 *             异常
	 */
	public static String getBaseUpload(Context context)
			throws UnsupportedEncodingException {
		// The stored upload value is encoded as UTF-8 bytes and then Base64.
		return Base64Encoder.encode(getUpload(context).getBytes("UTF-8"));
	}
}
