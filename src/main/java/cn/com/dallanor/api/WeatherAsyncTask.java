/*
 * Downloads a city's weather feed on a worker thread, parses it with Weather.parseWeather and
 * delivers the result to onPostExecute on the main thread. While AuthorizeUtil reports the key as
 * expired no request is made, but the callback still runs.
 */
package cn.com.dallanor.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import cn.com.dallanor.constants.Constants;
import cn.com.dallanor.util.AuthorizeUtil;
import cn.com.dallanor.util.NetworkUtility;

public abstract class WeatherAsyncTask {
	
	private Context context;
	private Handler handler;
	private Runnable runnable;
    /**
     * Written only on a parsed reply or an exception, so an "error" reply or an expired key
     * delivers whatever this field last held: null on a new instance, the previous result when the
     * task is reused.
     */
    private Weather weather;
	
	public WeatherAsyncTask(Context context) {
		this.context = context;
		Looper looper = Looper.getMainLooper();
		handler = new Handler(looper);
		runnable = new Runnable() {
			
			@Override
			public void run() {
				onPostExecute(weather);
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
						buffer.append("http://feed.skydata.example/cwapidata/").append(language.toString().toLowerCase()).append("/")
							  .append(cityId).append(".html?uk=").append(AuthorizeUtil.getBaseUpload(context));
						NetworkUtility util = new NetworkUtility();
						String contentString = util.get(buffer.toString(), true, true);
						if(!"error".equals(contentString)){
							weather = Weather.parseWeather(contentString);
						}
					} catch (Exception e) {
						weather = null;
					}
				}
				handler.post(runnable); 
			}
		});
		thread.start();
	}
	
	
	protected abstract void onPostExecute(Weather weather);

}
