/*
 * Holds one reading of current weather as plain strings in public fields. Callers can write the
 * fields directly or through the setters. Each field stays null until assigned, since the
 * constructor sets nothing.
 */
package com.wellelor.boyweather;

/**
 * 实时天气信息
 */
public class RealTimeInfo {

	/**
	 * 城市
	 */
	public String city;
	/**
	 * 温度
	 */
	public String temp;

	/**
	 * WAndS
	 */
	public String wind;
	/**
	 * 更新时间
	 */
	public String time;
	/**
	 * 城市id
	 */
	public String cityId;
	/**
	 * 天气
	 */
	public String weather;
	/**
	 * 空气质量
	 */
	public String airQuality;

	public void setWeather(String weather) {
		this.weather = weather;
	}

	public void setCityId(String cityId) {
		this.cityId = cityId;
	}

	public void setWind(String wind) {
		this.wind = wind;
	}

	/**
	 * The labels differ from the field names: wind prints as WAndS and cityId as id.
	 */
	@Override
	public String toString() {
		return "RealTimeInfo [city=" + city + ", temp=" + temp + ", WAndS="
				+ wind + ", time=" + time + ", id=" + cityId + ", weather="
				+ weather + ", airQuality=" + airQuality + "]";
	}

	public RealTimeInfo() {

	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public void setTemp(String temp) {
		this.temp = temp;
	}

	public void setTime(String time) {
		this.time = time;
	}
}
