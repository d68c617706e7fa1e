package com.wellelor.boyweather.beans;

import java.io.Serializable;

/**
 * Night weather type, wind direction and wind force of one forecast day.
 */
@SuppressWarnings("serial")
public class NightBean implements Serializable {

	public String getType() {
		return type;
	}

	public String getFengxiang() {
		return fengxiang;
	}

	public String getFengli() {
		return fengli;
	}

	private String type;
	private String fengxiang;
	private String fengli;

}
