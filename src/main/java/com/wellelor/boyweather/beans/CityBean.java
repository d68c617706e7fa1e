package com.wellelor.boyweather.beans;

import java.io.Serializable;

/**
 * One city of a province in the city-ID tree.
 */
@SuppressWarnings("serial")
public class CityBean implements Serializable {

	public String getID() {
		return ID;
	}

	public String getName() {
		return Name;
	}

	private String ID;
	private String Name;

}
