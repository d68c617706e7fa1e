/*
 * Holds a multi-day forecast as four string lists, plus single-value index strings and a week/date
 * string. The lists start empty, so reading one before any setter gives an empty list rather than
 * null. The setters store the caller's list object itself, so later changes the caller makes show
 * through here. Nothing in this class keeps the four lists the same length or in the same day
 * order.
 */
package com.wellelor.boyweather;

import java.util.ArrayList;

/***
 * 七天以及附加列表信息
 * 
 */
public class WeatherInfo {
	/**
	 *七天气温
	 */
	public ArrayList<String> temps = new ArrayList<String>();
	/**
	 *七天天气
	 */
	public ArrayList<String> weathers = new ArrayList<String>();
	/**
	 *七天风向
	 */
	public ArrayList<String> winds = new ArrayList<String>();
	/**
	 *七天风力
	 */
	public ArrayList<String> windScales = new ArrayList<String>();
	/**
	 *cy
	 */
	public String cy;
	/**
	 *CY48
	 */
	public String cy48;
	/**
	 *UV
	 */
	public String uv;
	/**
	 *UV48
	 */
	public String uv48;
	/**
	 *CO
	 */
	public String co;
	/**
	 *CL
	 */
	public String cl;
	/**
	 *LS
	 */
	public String ls;
	/**
	 *AG
	 */
	public String ag;
	/**
	 *星期日期
	 */
	public String weekDate;

	public WeatherInfo() {

	}

	/**
	 * Lists print through ArrayList.toString, so temps holding two values prints as TEMPS=[a, b].
	 * The labels are upper-case forms, with windScales shown as WIND_SCALE.
	 */
	@Override
	public String toString() {
		return "WeatherInfo [TEMPS=" + temps + ", WEATHERS=" + weathers
				+ ", WINDS=" + winds + ", WIND_SCALE=" + windScales + ", CY="
				+ cy + ", CY48=" + cy48 + ", UV=" + uv + ", UV48=" + uv48
				+ ", CO=" + co + ", CL=" + cl + ", LS=" + ls + ", AG=" + ag
				+ ", WEEK_DATE=" + weekDate + "]";
	}

	public ArrayList<String> getTemps() {
		return temps;
	}

	/**
	 * Passing null here replaces the empty default, so getTemps would then return null.
	 */
	public void setTemps(ArrayList<String> temps) {
		this.temps = temps;
	}

	public ArrayList<String> getWeathers() {
		return weathers;
	}

	public void setWeathers(ArrayList<String> weathers) {
		this.weathers = weathers;
	}

	public ArrayList<String> getWinds() {
		return winds;
	}

	public void setWinds(ArrayList<String> winds) {
		this.winds = winds;
	}

	public ArrayList<String> getWindScales() {
		return windScales;
	}

	public void setWindScales(ArrayList<String> windScales) {
		this.windScales = windScales;
	}

	public String getCy() {
		return cy;
	}

	public void setCy(String cy) {
		this.cy = cy;
	}

	public void setCy48(String cy48) {
		this.cy48 = cy48;
	}

	public void setUv(String uv) {
		this.uv = uv;
	}

	public void setUv48(String uv48) {
		this.uv48 = uv48;
	}

	public String getCo() {
		return co;
	}

	public void setCo(String co) {
		this.co = co;
	}

	public String getCl() {
		return cl;
	}

	public void setCl(String cl) {
		this.cl = cl;
	}

	public void setLs(String ls) {
		this.ls = ls;
	}

	public String getAg() {
		return ag;
	}

	public void setAg(String ag) {
		this.ag = ag;
	}

	public void setWeekDate(String weekDate) {
		this.weekDate = weekDate;
	}

}
