package com.wellelor.boyweather.beans;

import java.io.Serializable;

/**
 * Top of the weather API reply: the resp element.
 */
@SuppressWarnings("serial")
public class FirstBean implements Serializable {

	public RespBean getResp() {
		return resp;
	}

	private RespBean resp;

}
