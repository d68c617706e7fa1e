/*
 * Shared constants, here only the two-value language enum used by requests.
 */
package cn.com.dallanor.constants;

public class Constants {

	/**
	 * 语言:ZH_CN(国内中文)或EN(国际英文),toString().toLowerCase()即为请求地址中的zh_cn或en
	 */
	public enum Language {
		ZH_CN, EN
	}
}
