/*
 * Serializable holder for one CityIDBean, the top of the province and city tree.
 */
package com.wellelor.boyweather.beans;

import java.io.Serializable;

@SuppressWarnings("serial")
public class BaseCityBean implements Serializable {

	public CityIDBean getCityID() {
		return CityID;
	}

	public void setCityID(CityIDBean cityID) {
		CityID = cityID;
	}

	private CityIDBean CityID;

}
