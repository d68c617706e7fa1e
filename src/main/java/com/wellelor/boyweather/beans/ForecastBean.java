package com.wellelor.boyweather.beans;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The forecast, one WeatherBean per day (index 0 is today).
 */
@SuppressWarnings("serial")
public class ForecastBean implements Serializable {

	public ArrayList<WeatherBean> getWeather() {
		return weather;
	}

	private ArrayList<WeatherBean> weather;

}
