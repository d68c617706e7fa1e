/*
 * Obtains a user id from the server on a background thread and stores it through UserIdUtil. It
 * has no callback, so callers that need the id must join the returned thread, as GeoAreaAsyncTask
 * does.
 */
package cn.com.dallanor.api;

import android.content.Context;

import cn.com.dallanor.util.AuthorizeUtil;
import cn.com.dallanor.util.NetworkUtility;
import cn.com.dallanor.util.UserIdUtil;

import org.json.JSONException;
import org.json.JSONObject;

class UserIdAsyncTask {

	private Context context;
	
	public UserIdAsyncTask(Context context) {
		this.context = context;
	}
	
	public Thread execute(){
		Thread thread = new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					JSONObject jsonObject = new JSONObject();
					jsonObject.put("method", "uuid");
					jsonObject.put("appKey", AuthorizeUtil.getAppKey(context));
					NetworkUtility util = new NetworkUtility();
					String urlApi = "http://api.skydata.example/smartWeather";
					String userId = util.post(urlApi, jsonObject.toString(), false, true, true, false);
					// An "error" reply leaves the stored id untouched, so it stays empty and
					// GeoAreaAsyncTask will request it again next time.
					if(!"error".equals(userId)){
						UserIdUtil.saveUserIdAll(context, userId);
					}
				} catch (JSONException e) {
				}
			}
		});
		thread.start();
		return thread;
	}

}
