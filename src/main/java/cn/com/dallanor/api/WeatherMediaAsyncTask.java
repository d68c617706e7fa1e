/*
 * Downloads a city's media feed of city, radar, satellite imagery and video blocks on a worker
 * thread, fills a WeatherMedia and passes it to onPostExecute on the main thread. The request is
 * skipped while AuthorizeUtil reports expiry, yet the callback is still posted.
 */
package cn.com.dallanor.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import cn.com.dallanor.constants.Constants;
import cn.com.dallanor.util.AuthorizeUtil;
import cn.com.dallanor.util.NetworkUtility;

import org.json.JSONObject;

public abstract class WeatherMediaAsyncTask {

	private Context context;
	private Handler handler;
	private Runnable runnable;
    /**
     * Not cleared before a fetch, so an "error" reply or an expired key hands back the last value
     * held, null on a new instance.
     */
    private WeatherMedia weatherMedia;
	
	public WeatherMediaAsyncTask(Context context) {
		this.context = context;
		Looper looper = Looper.getMainLooper();
		handler = new Handler(looper);
		runnable = new Runnable() {
			
			@Override
			public void run() {
				onPostExecute(weatherMedia);
			}
		};
	}
	
	public void execute(final String cityId, final Constants.Language language){
		Thread thread = new Thread(new Runnable() {

			@Override
			public void run() {
				if(!AuthorizeUtil.isExpires(context)){
					try {
						StringBuffer buffer = new StringBuffer();
						buffer.append("http://feed.skydata.example/adisubdata/").append(language.toString().toLowerCase()).append("/")
							  .append(cityId).append(".html?uk=").append(AuthorizeUtil.getBaseUpload(context));
						NetworkUtility util = new NetworkUtility();
						String contentString = util.get(buffer.toString(), true, true);
						if(!"error".equals(contentString)){
							// Unlike Weather.parseWeather these lookups use getJSONObject, so a
							// reply missing any of "c", "r", "s" or "v" throws, and the catch
							// discards the partly filled object and delivers null.
							JSONObject jsonObject = new JSONObject(contentString);
							weatherMedia = new WeatherMedia();
							weatherMedia.setCityInfo(jsonObject.getJSONObject("c"));
							weatherMedia.setRadarInfo(jsonObject.getJSONObject("r"));
							weatherMedia.setSatelliteImageryInfo(jsonObject.getJSONObject("s"));
							weatherMedia.setVideoInfo(jsonObject.getJSONObject("v"));
						}
					} catch (Exception e) {
						weatherMedia = null;
					}
				}
				handler.post(runnable); 
			}
		});
		thread.start();
	}
	
	protected abstract void onPostExecute(WeatherMedia weatherMedia);

}
