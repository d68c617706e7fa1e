package com.wellelor.boyweather.beans;

import java.io.Serializable;

/**
 * One life index: its name, its value and the advice that goes with it.
 */
@SuppressWarnings("serial")
public class ZhishuBean implements Serializable {

	public String getName() {
		return name;
	}

	public String getValue() {
		return value;
	}

	public String getDetail() {
		return detail;
	}

	private String name;
	private String value;
	private String detail;

}
