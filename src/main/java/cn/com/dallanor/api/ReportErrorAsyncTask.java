/*
 * Sends a diagnostic log entry of version strings, device info and a trace as JSON to a logging
 * endpoint on a worker thread, then passes the server's reply, or "error", to onPostExecute on the
 * main thread. Unlike GeoAreaAsyncTask it does not request a user id first, so the userId field
 * holds whatever UserIdUtil has stored when the worker runs.
 */
package cn.com.dallanor.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import cn.com.dallanor.util.AuthorizeUtil;
import cn.com.dallanor.util.NetworkUtility;
import cn.com.dallanor.util.UserIdUtil;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class ReportErrorAsyncTask {

	private Context context;
	private Handler handler;
	private Runnable runnable;
	private String returnStr;
	
	public ReportErrorAsyncTask(Context context) {
		this.context = context;
		Looper looper = Looper.getMainLooper();
		handler = new Handler(looper);
		runnable = new Runnable() {
			
			@Override
			public void run() {
				onPostExecute(returnStr);
			}
		};
	}
	
	public void execute(final String osVersion, final String softVersion, final String metadataVersion, final String provinceVersion, 
			final String stageVersion, final String deviceInfo, final String traceInfo){
		Thread thread = new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					JSONObject jsonObject = new JSONObject();
					jsonObject.put("userId", UserIdUtil.getUserId(context));
					jsonObject.put("osVersion", osVersion);
					jsonObject.put("softVersion", softVersion);
					jsonObject.put("metadataVersion", metadataVersion);
					jsonObject.put("provinceVersion", provinceVersion);
					jsonObject.put("stageVersion", stageVersion);
					jsonObject.put("deviceInfo", deviceInfo);
					jsonObject.put("traceInfo", traceInfo);
					jsonObject.put("appKey", AuthorizeUtil.getAppKey(context));
					NetworkUtility util = new NetworkUtility();
					String urlApi = "http://api.skydata.example/app/log";
					returnStr = util.post(urlApi, jsonObject.toString(), false, true, true, false);
				} catch (JSONException e) {
					// Only JSON building failures are caught here; the post below still runs, so
					// the callback fires once per execute.
					returnStr = "error";
				}
				handler.post(runnable);
			}
		});
		thread.start();
	}
	
	protected abstract void onPostExecute(String returnStr);

}
