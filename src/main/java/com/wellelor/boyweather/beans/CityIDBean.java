/*
 * Serializable wrapper around a list of ProvinceBean. toString prints that list through
 * ArrayList's toString, so each province appears as its own toString.
 */
package com.wellelor.boyweather.beans;

import java.io.Serializable;
import java.util.ArrayList;

@SuppressWarnings("serial")
public class CityIDBean implements Serializable {

	public ArrayList<ProvinceBean> getProvince() {
		return Province;
	}

	public void setProvince(ArrayList<ProvinceBean> province) {
		Province = province;
	}

	private ArrayList<ProvinceBean> Province;

	@Override
	public String toString() {
		return "CityIDBean{Province=" + Province + "}";
	}

}
