package com.wellelor.boyweather.beans;

import java.io.Serializable;

/**
 * A weather alarm. The field names are the XML tag names, so alarm_details keeps its underscore.
 */
@SuppressWarnings("serial")
public class AlarmBean implements Serializable {

	public String getAlarmType() {
		return alarmType;
	}

	public String getAlarmDegree() {
		return alarmDegree;
	}

	public String getAlarmText() {
		return alarmText;
	}

	public String getAlarm_details() {
		return alarm_details;
	}

	public String getStandard() {
		return standard;
	}

	public String getSuggest() {
		return suggest;
	}

	public String getTime() {
		return time;
	}

	private String alarmType;
	private String alarmDegree;
	private String alarmText;
	private String alarm_details;
	private String standard;
	private String suggest;
	private String time;

}
