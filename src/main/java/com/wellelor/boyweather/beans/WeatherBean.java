/*
 * Serializable record of one forecast day: date, high and low as strings, plus nested day and
 * night parts. There are getters only, so the values are filled by reflection or deserialization,
 * and callers must parse high and low.
 */
package com.wellelor.boyweather.beans;

import java.io.Serializable;

/**
 * One forecast day with its daytime and night parts.
 */
@SuppressWarnings("serial")
public class WeatherBean implements Serializable {

	public String getDate() {
		return date;
	}

	public String getHigh() {
		return high;
	}

	public String getLow() {
		return low;
	}

	public DayBean getDay() {
		return day;
	}

	public NightBean getNight() {
		return night;
	}

	private String date;
	private String high;
	private String low;
	private DayBean day;
	private NightBean night;

}
