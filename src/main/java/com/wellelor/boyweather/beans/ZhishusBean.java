/*
 * Serializable holder for a list of ZhishuBean. The getter returns the stored list, not a copy.
 */
package com.wellelor.boyweather.beans;

import java.io.Serializable;
import java.util.ArrayList;

@SuppressWarnings("serial")
public class ZhishusBean implements Serializable{


	public ArrayList<ZhishuBean> getZhishu() {
		return zhishu;
	}

	public void setZhishu(ArrayList<ZhishuBean> zhishu) {
		this.zhishu = zhishu;
	}

	private ArrayList<ZhishuBean> zhishu;

	
}
