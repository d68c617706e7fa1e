package com.wellelor.boyweather.beans;

import java.io.Serializable;

/**
 * The resp element of the weather API reply. error is set only when the city is unknown;
 * alarm and environment are null when the reply has none.
 */
@SuppressWarnings("serial")
public class RespBean implements Serializable {

	public String getError() {
		return error;
	}

	public String getWendu() {
		return wendu;
	}

	public String getShidu() {
		return shidu;
	}

	public String getFengxiang() {
		return fengxiang;
	}

	public String getFengli() {
		return fengli;
	}

	public String getUpdatetime() {
		return updatetime;
	}

	public ForecastBean getForecast() {
		return forecast;
	}

	public AlarmBean getAlarm() {
		return alarm;
	}

	public EnvironmentBean getEnvironment() {
		return environment;
	}

	public ZhishusBean getZhishus() {
		return zhishus;
	}

	private String error;
	private String wendu;
	private String shidu;
	private String fengxiang;
	private String fengli;
	private String updatetime;
	private ForecastBean forecast;
	private AlarmBean alarm;
	private EnvironmentBean environment;
	private ZhishusBean zhishus;

}
