/*
 * Downloads a city's climate page on a worker thread and delivers the reply text, or "error", to
 * onPostExecute on the main looper.
 */
package cn.com.dallanor.api;

import android.os.Handler;
import android.os.Looper;

import cn.com.dallanor.constants.Constants;
import cn.com.dallanor.util.NetworkUtility;

public abstract class HistoryWeatherAsyncTask {

	private Handler handler;
	private Runnable runnable;
	private String returnStr;
	
	public HistoryWeatherAsyncTask() {
		Looper looper = Looper.getMainLooper();
		handler = new Handler(looper);
		runnable = new Runnable() {
			
			@Override
			public void run() {
				onPostExecute(returnStr);
			}
		};
	}
	
	public void execute(final String cityId, final Constants.Language language){
		Thread thread = new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					StringBuffer buffer = new StringBuffer();
					// The path uses the lower-cased toString of the language and then the city id,
					// e.g. a language printing "EN" and city "101" end the path in en/101.html.
					buffer.append("http://feed.skydata.example/cityclimate/").append(language.toString().toLowerCase()).append("/").append(cityId).append(".html");
					NetworkUtility util = new NetworkUtility();
					returnStr = util.get(buffer.toString(), true, true);
				} catch (Exception e) {
					// Any exception, a null language included, is reported as "error" and the
					// callback still fires.
					returnStr = "error";
				}
				handler.post(runnable);
			}
		});
		thread.start();
	}
	
	protected abstract void onPostExecute(String returnStr);

}
