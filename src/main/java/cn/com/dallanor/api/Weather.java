/*
 * Holds one parsed weather reply for a city: parseWeather copies the short top-level JSON keys
 * into the fields and the getters return them, some filtered by day or by ad id. Setters are
 * package-private, so only code in this package fills an instance. A missing block leaves its
 * field null, while a missing timestamp inside a present block becomes the empty string.
 */
package cn.com.dallanor.api;

import android.content.Context;

import cn.com.dallanor.constants.Constants;
import cn.com.dallanor.util.AssetsUtil;
import cn.com.dallanor.util.CommonUtil;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Weather {
    // 时间信息
	private JSONArray timeInfo; 
	/**
	 * City block from the top-level key "c".
	 */
	private JSONObject cityInfo;
    // 当前温度信息
	private JSONObject weatherFactInfo;
    // 天气预报信息
	private JSONArray weatherForecastInfo; 
    // 天气指数信息
	private JSONObject indexInfo; 
    // 预警信息
	private JSONArray warningInfo; 
    // 广告信息
	private JSONArray adInfo; 
    // 天气文字描述
	private JSONObject weatherText; 
    // 精细天气预报信息
	private JSONArray fineForecast;
	// 空气质量信息
	private JSONObject airQualityInfo;
	// 实况相关资讯信息发布时间
	private String factTime;
	// 天气预报相关数据信息发布时间
	private String forecastTime;
	// 精细天气预报信息发布时间
	private String fineForecastTime;
	// 空气质量信息发布时间
	private String airQualityInfoTime;
	
	/**
	 * Day 0 returns the whole array and days 1 to 7 a single entry; see getJsonArrayFromDay.
	 */
	public JSONArray getTimeInfo(int day){
		return getJsonArrayFromDay(day, timeInfo);
	}

	public JSONObject getCityInfo() {
		return cityInfo;
	}

	public JSONObject getWeatherFactInfo() {
		return weatherFactInfo;
	}

	public JSONArray getWeatherForecastInfo(int day) {
		return getJsonArrayFromDay(day, weatherForecastInfo);
	}

	public JSONArray getIndexInfo(Context context, String[] indexNum, Constants.Language language) {
		return AssetsUtil.getIndexInfo(context, indexNum, indexInfo, language); 
	}

	public JSONArray getWarningInfo() {
		return warningInfo;
	}

	/**
	 * Orders ads by the ids in convertAd, matching each against an ad's "a1" value.
	 */
	public JSONArray getAdInfo(String[] convertAd) {
		return getJsonArrayFromArray("a1", convertAd, adInfo);
	}

	public JSONObject getWeatherText() {
		return weatherText;
	}

	public JSONArray getFineForecast() {
		return fineForecast;
	}

	public JSONObject getAirQualityInfo() {
		return airQualityInfo;
	}

	public String getFactTime() {
		return factTime;
	}

	public String getForecastTime() {
		return forecastTime;
	}

	public String getFineForecastTime() {
		return fineForecastTime;
	}

	public String getAirQualityInfoTime() {
		return airQualityInfoTime;
	}

	void setTimeInfo(JSONArray timeInfo) {
		this.timeInfo = timeInfo;
	}

	void setCityInfo(JSONObject cityInfo) {
		this.cityInfo = cityInfo;
	}

	void setWeatherFactInfo(JSONObject weatherFactInfo) {
		this.weatherFactInfo = weatherFactInfo;
	}

	void setWeatherForecastInfo(JSONArray weatherForecastInfo) {
		this.weatherForecastInfo = weatherForecastInfo;
	}

	void setIndexInfo(JSONObject indexInfo) {
		this.indexInfo = indexInfo;
	}

	void setWarningInfo(JSONArray warningInfo) {
		this.warningInfo = warningInfo;
	}

	void setAdInfo(JSONArray adInfo) {
		this.adInfo = adInfo;
	}

	void setWeatherText(JSONObject weatherText) {
		this.weatherText = weatherText;
	}

	void setFineForecast(JSONArray fineForecast) {
		this.fineForecast = fineForecast;
	}

	void setAirQualityInfo(JSONObject airQualityInfo) {
		this.airQualityInfo = airQualityInfo;
	}

	void setFactTime(String factTime) {
		this.factTime = factTime;
	}

	void setForecastTime(String forecastTime) {
		this.forecastTime = forecastTime;
	}

	void setFineForecastTime(String fineForecastTime) {
		this.fineForecastTime = fineForecastTime;
	}

	void setAirQualityInfoTime(String airQualityInfoTime) {
		this.airQualityInfoTime = airQualityInfoTime;
	}
	
	/**
	 * Returns null for an empty array or a day outside 0..7. Day 0 returns the stored array
	 * itself, not a copy; day n returns a new array holding only element n-1, e.g. day 3 yields
	 * [jsonArray[2]]. If the array is shorter than that or the element is not a JSONObject, the
	 * exception is caught and null returned.
	 */
	private JSONArray getJsonArrayFromDay(int day, JSONArray jsonArray){
		if(CommonUtil.isEmpty(jsonArray) || day < 0 || day > 7){
			return null;
		}
		if(day == 0){
			return jsonArray;
		}
		JSONArray convertJsonArray = new JSONArray();
		try {
			int index = day - 1;
			JSONObject jsonObject = (JSONObject) jsonArray.get(index);
			convertJsonArray.put(jsonObject);
		} catch (Exception e) {
			return null;
		}
		return convertJsonArray;
	}

	/**
	 * Builds a result parallel to conditions: slot i holds the element whose key value equals
	 * conditions[i], or an empty JSONObject when none does. The first pass maps key value to
	 * index, so among duplicates the last element wins. Example: conditions ["x","y"] against
	 * [{a1:"y"}] gives [{}, {a1:"y"}]. Empty input or any non-JSONObject element yields null.
	 */
	private JSONArray getJsonArrayFromArray(String key, String[] conditions, JSONArray jsonArray){
		if(CommonUtil.isEmpty(conditions) || CommonUtil.isEmpty(jsonArray)){
			return null;
		}
		int sumCondition = conditions.length;
		int sumJsonArray = jsonArray.length();
		HashMap<String, Integer> map = new HashMap<String, Integer>();
		JSONArray convertJsonArray = new JSONArray();
		try {
			for(int i = 0; i < sumJsonArray; i++){
				JSONObject jsonObject = (JSONObject) jsonArray.get(i);
				map.put(jsonObject.optString(key), i);
			}
			for(int i = 0; i < sumCondition; i++){
				String condition = conditions[i];
				if(map.containsKey(condition)){
					int location = map.get(condition);
					JSONObject matchedObject = (JSONObject) jsonArray.get(location);
					convertJsonArray.put(matchedObject);
				}else{
					JSONObject jsonObject = new JSONObject();
					convertJsonArray.put(jsonObject);
				}
			}
		} catch (Exception e) {
			return null;
		}
		return convertJsonArray;
	}
	
	/**
	 * Returns null only when contentString is not valid JSON, because the instance is created
	 * after that parse; the later opt lookups do not throw, so absent keys just leave fields
	 * unset.
	 */
	public static Weather parseWeather(String contentString){
		Weather weather = null;
		try {
			JSONObject jsonObject = new JSONObject(contentString);
			weather = new Weather();
			weather.setTimeInfo(jsonObject.optJSONArray("t"));
			weather.setCityInfo(jsonObject.optJSONObject("c"));
			weather.setWeatherFactInfo(jsonObject.optJSONObject("l"));
			weather.setIndexInfo(jsonObject.optJSONObject("i"));
			weather.setWarningInfo(jsonObject.optJSONArray("w"));
			weather.setAdInfo(jsonObject.optJSONArray("a"));
			weather.setWeatherText(jsonObject.optJSONObject("r"));
			weather.setAirQualityInfo(jsonObject.optJSONObject("k"));
			
			// Block "f" carries the forecast list under "f1" and its publish time under "f0";
			// block "j" follows the same layout with "j1" and "j0".
			JSONObject forecastJson = jsonObject.optJSONObject("f");
			if(forecastJson != null){
				weather.setWeatherForecastInfo(forecastJson.optJSONArray("f1"));
				weather.setForecastTime(forecastJson.optString("f0"));
			}
			
			JSONObject fineForecastJson = jsonObject.optJSONObject("j");
			if(fineForecastJson != null){
				weather.setFineForecast(fineForecastJson.optJSONArray("j1"));
				weather.setFineForecastTime(fineForecastJson.optString("j0"));
			}
			
			// Block "l" is read again only for its publish time in "l7"; "k4" below plays the same
			// role for air quality.
			JSONObject factJson = jsonObject.optJSONObject("l");
			if(factJson != null){
				weather.setFactTime(factJson.optString("l7"));
			}
			
			JSONObject airQualityJson = jsonObject.optJSONObject("k");
			if(airQualityJson != null){
				weather.setAirQualityInfoTime(airQualityJson.optString("k4"));
			}
		} catch (JSONException e) {
		}
		return weather;
	}
}
