/*
 * Looks up area data for a coordinate by posting a JSON body to a remote endpoint on a worker
 * thread, then hands the raw reply string to the subclass's onPostExecute on the main thread. When
 * no user id is stored yet, execute first starts UserIdAsyncTask and joins its thread, so the
 * request carries whatever id that call managed to save.
 */
package cn.com.dallanor.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import cn.com.dallanor.util.AuthorizeUtil;
import cn.com.dallanor.util.CommonUtil;
import cn.com.dallanor.util.NetworkUtility;
import cn.com.dallanor.util.UserIdUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class GeoAreaAsyncTask {

	private Context context;
	private Handler handler;
	/**
	 * Built once in the constructor; it reads returnStr only when it runs, so the callback reports
	 * the value the worker stored just before posting it.
	 */
	private Runnable runnable;
	private String returnStr;
	
	public GeoAreaAsyncTask(Context context) {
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
	
	/**
	 * 获取当前经纬度的城市编码，可以同时上传已订阅城市编码
	 * @param longitude 经度
	 * @param latitude 纬度
	 * @param bookedCityId 已订阅城市列表
	 * @param pushAdd 推送设置
	 */
	public void execute(final String longitude, final String latitude, final JSONArray bookedCityId, final String pushAdd){
		// Null means an id is already stored and there is nothing to wait for before sending.
		final Thread userIdThread = CommonUtil.isEmpty(UserIdUtil.getUserId(context)) ? new UserIdAsyncTask(context).execute() : null;
		Thread thread = new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					if (userIdThread != null) {
						userIdThread.join();
					}
					JSONObject jsonObject = new JSONObject();
					jsonObject.put("longitude", longitude);
					jsonObject.put("latitude", latitude);
					jsonObject.put("userId", UserIdUtil.getUserId(context));
					jsonObject.put("bookedCityId", bookedCityId);
					jsonObject.put("appKey", AuthorizeUtil.getAppKey(context));
					jsonObject.put("pushAdd", pushAdd);
					NetworkUtility util = new NetworkUtility();
					String urlApi = "http://api.skydata.example/area/geo";
					returnStr = util.post(urlApi, jsonObject.toString(), false, true, true, false);
				} catch (JSONException | InterruptedException e) {
					// JSON or interrupted-join failures become the literal "error", the same
					// failure marker UserIdAsyncTask tests network replies against.
					returnStr = "error";
				}
				// Posted on both paths, so onPostExecute runs once per execute.
				handler.post(runnable);
			}
		});
		thread.start();
	}
	
	protected abstract void onPostExecute(String returnStr);

}
