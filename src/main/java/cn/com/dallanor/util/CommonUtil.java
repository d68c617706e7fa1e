package cn.com.dallanor.util;

import android.annotation.SuppressLint;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 公共工具类
 */
@SuppressLint("DefaultLocale")
public class CommonUtil {
	
	/**
	 * 判断字符串是否为null或者""
	 * 
	 * @param arg
	 *            参数
	 * @return 是空参数,返回true
	 * 
	 */
	public static boolean isEmpty(String arg) {
		if (arg == null || arg.trim().length() == 0) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 判断JSONArray是否为null
	 * 
	 * @param args
	 *            参数
	 * @return 是空参数,返回true
	 * 
	 */
	public static boolean isEmpty(JSONArray args) {
		if (args == null || args.length() == 0) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 判断String数组是否为null
	 * 
	 * @param args
	 *            参数
	 * @return 是空参数,返回true
	 * 
	 */
	public static boolean isEmpty(String[] args) {
		if (args == null || args.length == 0) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 判断Set是否为null
	 * 
	 * @param args
	 *            参数
	 * @return 是空参数,返回true
	 * 
	 */
	public static boolean isEmpty(Set<?> args) {
		if (args == null || args.isEmpty()) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 截取字符串长度，避免超出边界无法显示

	 * 
	 * @param str 参数
	 * @param len 参数
	 * @return 字符串
	 */
	public static String checkStringLength(String str, int len) {
		if (str == null) {
			return "";
		} else {
			if (str.length() > len) {
				str = str.substring(0, len);
			}
			return str;
		}
	}
   
	/**
	 * 解析经纬度
	 * 
	 * @param arg
	 *            参数
	 * @return 经纬度
	 */

	public static String formatCoord(String arg) {

		String newCoord = "";

		try {

			double coord = Double.parseDouble(arg);

			newCoord = String.format("%.7f", coord);

		} catch (Exception e) {
		}

		return newCoord;

	}
	
	/**
	 * JSONArray转字符串
	 * @param jsonArray
	 * 参数
	 * @return 字符串 
	 *
	 */
	public static String JSONArray2Str(JSONArray jsonArray) {
		if (jsonArray == null) {
			return null;
		} else {
			return jsonArray.toString();
		}
	}

	/**
	 * JSONArray解码
	 * 
	 * @param jsonStr
	 * 字符串
	 * @return JSONArray数组
	 */
	public static JSONArray Str2JSONArray(String jsonStr) {
		if (!CommonUtil.isEmpty(jsonStr)) {
			try {
				return new JSONArray(jsonStr);
			} catch (JSONException e) {
			}
		}
		return null;
	}

	/**
	 * 返回1-3的随机数
	 * 
	 * @return 随机数
	 */
	public static int randomInt() {

		// 区间 1到 3
		final double min = 1;
		final double max = 3;

		int result = (int) (Math.random() * (max - min + 1) + min);

		return result;
	}
	/**
	 * 时间转化，字符串转化为date
	 * @param str_date
	 * 时间字符串
	 * @return 日期
	 */
	public static Date Str2Date(String str_date) {
		java.text.SimpleDateFormat dateFormat = new java.text.SimpleDateFormat(
				"yyyy-MM-dd");
		Date date = null;
		try {
			date = dateFormat.parse(str_date);
		} catch (ParseException e) {
		}
		return date;
	}
	
}
