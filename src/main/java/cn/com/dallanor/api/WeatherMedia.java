/*
 * Holds four JSON sections of a media reply: city, radar, satellite imagery and video. Getters are
 * public but setters are package-private, so only code in this package can fill the object. Any
 * section that is never set stays null.
 */
package cn.com.dallanor.api;

import org.json.JSONObject;

public class WeatherMedia {
	// 城市信息
	private JSONObject cityInfo;
	// 雷达图信息
	private JSONObject radarInfo;
	// 卫星云图信息
	private JSONObject satelliteImageryInfo;
	// 视频信息
	private JSONObject videoInfo;

	public JSONObject getCityInfo() {
		return cityInfo;
	}

	public JSONObject getRadarInfo() {
		return radarInfo;
	}

	public JSONObject getSatelliteImageryInfo() {
		return satelliteImageryInfo;
	}

	public JSONObject getVideoInfo() {
		return videoInfo;
	}

	void setCityInfo(JSONObject cityInfo) {
		this.cityInfo = cityInfo;
	}

	void setRadarInfo(JSONObject radarInfo) {
		this.radarInfo = radarInfo;
	}

	void setSatelliteImageryInfo(JSONObject satelliteImageryInfo) {
		this.satelliteImageryInfo = satelliteImageryInfo;
	}

	void setVideoInfo(JSONObject videoInfo) {
		this.videoInfo = videoInfo;
	}
}
