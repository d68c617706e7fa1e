/*
 * Turns pipe-separated numeric codes from the weather feed into readable text, and turns
 * pipe-separated AQI values into level records. Weather, wind force and wind direction each have
 * their own inline JSON table, keyed first by language and then by code string, and all three
 * share one lookup routine, parseNum. Output keeps the input's piece order and its "|" separators.
 * AQI values are not looked up here; each one goes to AssetsUtil.getAQI, which queries the bundled
 * database.
 */
package cn.com.dallanor.api;

import android.content.Context;

import cn.com.dallanor.constants.Constants;
import cn.com.dallanor.util.AssetsUtil;
import cn.com.dallanor.util.CommonUtil;

import org.json.JSONArray;
import org.json.JSONObject;

public class WeatherParseUtil {

	/**
	 * 解析JSON字符串中的天气现象数字，未知的数字解析为"null"
	 * 
	 * @param weatherStr
	 *            weatherStr为原JSONArray字符串，其数字部分用"|"两边的数字写代替了天气现象，需要解析才能显示
	 * @param language
	 *            语言,zh_cn为中文，en为英文
	 * @return 字符串
	 */
	public static String parseWeather(String weatherStr, Constants.Language language) {
		// Weather codes are two-digit strings and are matched exactly, so "0" finds nothing while
		// "00" gives 晴 or Sunny.
		String weatherJSON = "{'zh_cn':{'10':'暴雨','11':'大暴雨','12':'特大暴雨','13':'阵雪','14':'小雪','15':'中雪','16':'大雪','17':'暴雪','18':'雾','19':'冻雨','20':'沙尘暴','21':'小到中雨','22':'中到大雨','23':'大到暴雨','24':'暴雨到大暴雨','25':'大暴雨到特大暴雨','26':'小到中雪','27':'中到大雪','28':'大到暴雪','29':'浮尘','30':'扬沙','31':'强沙尘暴','32':'雨','33':'雪','34':'阴','35':'阵雨','36':'阵雨','37':'阵雨','38':'阵雨','39':'阴','40':'阴','53':'霾','99':'无','00':'晴','01':'多云','02':'阴','03':'阵雨','04':'雷阵雨','05':'雷阵雨伴有冰雹','06':'雨夹雪','07':'小雨','08':'中雨','09':'大雨'},'en':{'10':'Storm','11':'Heavy storm','12':'Severe storm','13':'Snow flurry','14':'Light snow','15':'Moderate snow','16':'Heavy snow','17':'Snowstorm','18':'Foggy','19':'Ice rain','20':'Duststorm','21':'Light to moderate rain','22':'Moderate to heavy rain','23':'Heavy rain to storm','24':'Storm to heavy storm','25':'Heavy to severe storm','26':'Light to moderate snow','27':'Moderate to heavy snow','28':'Heavy snow to snowstorm','29':'Dust','30':'Sand','31':'Sandstrom','32':'Rain','33':'Snow','34':'Overcast','35':'Shower','36':'Shower','37':'Shower','38':'Shower','39':'Overcast','40':'Overcast','53':'Haze','99':'Unknown','00':'Sunny','01':'Cloudy','02':'Overcast','03':'Shower','04':'Thundershower','05':'Thundershower with hail','06':'Sleet','07':'Light rain','08':'Moderate rain','09':'Heavy rain'}}";
		return parseNum(weatherStr, language, weatherJSON);
	}

	/**
	 * 解析风力数字
	 * 
	 * @param windStr
	 *            windStr为原JSONArray字符串，其数字部分数字写代替了风力，需要解析才能显示
	 * @param language
	 *            语言,zh_cn为中文，en为英文
	 * @return 字符串
	 */
	public static String parseWindForce(String windStr, Constants.Language language) {
		// Wind codes are single digits 0 to 9, and the same digit means different things in the
		// force and direction tables, so each field must go through its own method.
		String windForceJSON = "{'zh_cn':{'0':'微风','1':'3-4级','2':'4-5级','3':'5-6级','4':'6-7级','5':'7-8级','6':'8-9级','7':'9-10级','8':'10-11级','9':'11-12级'},'en':{'0':'<10m/h','1':'10~17m/h','2':'17~25m/h','3':'25~34m/h','4':'34~43m/h','5':'43~54m/h','6':'54~65m/h','7':'65~77m/h','8':'77~89m/h','9':'89~102m/h'}}";
		return parseNum(windStr, language, windForceJSON);
	}

	/**
	 * 解析风向数字
	 * 
	 * @param windStr
	 *            windStr为原JSONArray字符串，其数字部分数字写代替了风向，需要解析才能显示
	 * @param language
	 *            语言,zh_cn为中文，en为英文
	 * @return 字符串
	 */
	public static String parseWindDirection(String windStr, Constants.Language language) {
		String windDirectionJSON = "{'zh_cn':{'0':'无持续风向','1':'东北风','2':'东风','3':'东南风','4':'南风','5':'西南风','6':'西风','7':'西北风','8':'北风','9':'旋转风'},'en':{'0':'No wind','1':'Northeast','2':'East','3':'Southeast','4':'South','5':'Southwest','6':'West','7':'Northwest','8':'North','9':'Whirl wind'}}";
		return parseNum(windStr, language, windDirectionJSON);
	}

	/**
	 * 获取数据的AQI等级信息，返回JSONArray
	 * 
	 */
	public static JSONArray getAQILevelInf(Context context, String valueStr) {
		// A null valueStr gives an empty array. Otherwise each piece yields one JSONObject in
		// input order, and it is empty when no range matches.
		JSONArray aqiArray = new JSONArray();
		if (valueStr != null) {
			String[] values = valueStr.split("\\|");
			for (String value : values) {
				// Each getAQI call opens and then closes the database, so a string of n values
				// opens it n times. The copy flag keeps the asset from being copied again.
				aqiArray.put(AssetsUtil.getAQI(context, value));
			}
		}
		return aqiArray;
	}

	private static String parseNum(String jsonStr, Constants.Language language,
			String dbJSONStr) {
		// Blank input, including whitespace only, returns "" before any JSON is built.
		if (CommonUtil.isEmpty(jsonStr)) {
			return "";
		}
		// String.split drops trailing empty pieces, so "07|" gives one code, not two.
		String[] arr = jsonStr.split("\\|");
		int numOfDays = arr.length;
		StringBuilder weatherBuilder = new StringBuilder();
		try {
			// The lowercased language name has to match a top-level table key such as zh_cn or en.
			// A missing key throws and the whole result becomes "error".
			JSONObject json = new JSONObject(dbJSONStr)
					.getJSONObject(language.toString().toLowerCase());
			for (int i = 0; i < numOfDays; i++) {
				// optString returns "" for an unknown code, so that slot becomes the literal text
				// "null". For example, "07|77" in English gives "Light rain|null".
				String text = json.optString(arr[i]);
				if (CommonUtil.isEmpty(text)) {
					weatherBuilder.append("null");
				} else {
					weatherBuilder.append(text);
				}
				// A separator goes only between pieces, so the output has as many "|"-separated
				// slots as the input.
				if (i < numOfDays - 1) {
					weatherBuilder.append("|");
				}
			}
		} catch (Exception e) {
			return "error";
		}
		return weatherBuilder.toString();
	}
}
