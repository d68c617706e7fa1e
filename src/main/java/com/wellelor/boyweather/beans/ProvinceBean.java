/*
 * Serializable province record with an ID, a name and a list of CityBean. The getter returns the
 * stored list itself, so a caller that edits it changes this bean.
 */
package com.wellelor.boyweather.beans;

import java.io.Serializable;
import java.util.ArrayList;

@SuppressWarnings("serial")
public class ProvinceBean implements Serializable{
	public ArrayList<CityBean> getCity() {
		return City;
	}
	public void setCity(ArrayList<CityBean> city) {
		City = city;
	}
	public String getID() {
		return ID;
	}
	public void setID(String id) {
		ID = id;
	}
	public String getName() {
		return Name;
	}
	public void setName(String name) {
		Name = name;
	}
	private ArrayList<CityBean> City;
	private String ID ;
	private String Name;
	
}
