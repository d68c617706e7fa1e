/*
 * Serializable record of a city's air-quality readings. The fields have getters but no setters or
 * constructor, so they can only be filled from outside the class by reflection or deserialization.
 */
package com.wellelor.boyweather.beans;

import java.io.Serializable;

/**
 * Air quality of the city.
 */
@SuppressWarnings("serial")
public class EnvironmentBean implements Serializable {

	public String getAqi() {
		return aqi;
	}

	public String getPm25() {
		return pm25;
	}

	public String getPm10() {
		return pm10;
	}

	public String getSo2() {
		return so2;
	}

	public String getCo() {
		return co;
	}

	public String getO3() {
		return o3;
	}

	public String getNo2() {
		return no2;
	}

	public String getQuality() {
		return quality;
	}

	public String getMajorPollutants() {
		return MajorPollutants;
	}

	public String getSuggest() {
		return suggest;
	}

	public String getTime() {
		return time;
	}

	/**
	 * Index and concentration values are kept as strings, so a missing value stays null and
	 * callers must parse any numbers themselves.
	 */
	private String aqi;
	private String pm25;
	private String pm10;
	private String so2;
	private String co;
	private String o3;
	private String no2;
	private String quality;
	private String MajorPollutants;
	private String suggest;
	private String time;

}
