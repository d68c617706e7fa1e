/*
 * Two static helpers: one returns null without making any request, and the other pulls a city ID
 * out of text.
 */
package com.wellelor.boyweather.utils;

import android.os.Handler;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class HttpUtiils {
	/**
	 * 不访问网络，始终返回null
	 */
	public static String executeHttpGet(String url , final Handler handler) {
		return null;
	}
	
	/**
	 * 解析CityID
	 * @param params
	 * @return String CityID
	 */
	public static String analysisCityID(String params){
		String patternString = "id=(.*?);if";
		String cityid = null;
		if(params == null){
			return null;
		}
		Pattern pattern = Pattern.compile(patternString);
		Matcher matcher = pattern.matcher(params);
		// Each find overwrites cityid, so the last "id=...;if" match wins. For example, "id=1;if
		// id=2;if" gives "2", and text with no match gives null.
		while(matcher.find()){
			cityid = matcher.group(1);
		}
		return cityid;
	}
}
