/*
 * Fetches raw weather data for several cities in one request on a background thread, then hands
 * the parsed list back on the main thread. execute first checks authorization, builds one combined
 * request path for all city IDs and appends the encoded upload key. It then parses each returned
 * string into a Weather. The result is stored in the shared weathers field, and a runnable created
 * in the constructor reads that field on the main looper and passes it to onPostExecute.
 */
package cn.com.dallanor.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import cn.com.dallanor.constants.Constants;
import cn.com.dallanor.util.AuthorizeUtil;
import cn.com.dallanor.util.NetworkUtility;

import java.util.ArrayList;
import java.util.List;

/**
 * 获取多个城市的weather初始化数据
 */
public abstract class WeathersAsyncTask {

	private Context context;

	private Handler handler;

	private Runnable runnable;

	private List<Weather> weathers;

	/**
	 * AsyncTask构造函数
	 * 
	 * @param context
	 *            上下文
	 */
	public WeathersAsyncTask(Context context) {
		this.context = context;

		Looper looper = Looper.getMainLooper();
		// The handler is tied to the main looper, not to the caller's looper, so onPostExecute
		// runs on the main thread even when the task is built on a worker thread.
		handler = new Handler(looper);
		runnable = new Runnable() {

			@Override
			public void run() {
				onPostExecute(weathers);
			}
		};
	}

	/**
	 * 获取多个城市的原始数据
	 * 
	 * @param cityIDs
	 *            cityIDs为城市ID的集合
	 * @param language
	 *            language取值为zh_cn(国内中文)或en(国际英文)
	 */
	public void execute(final List<String> cityIDs, final Constants.Language language) {

		new Thread(new Runnable() {

			@Override
			public void run() {
				// The request runs only when authorization is not expired. isExpires may itself
				// make a network authorization call, so it runs on this background thread too.
				if (!AuthorizeUtil.isExpires(context)) {
					try {
						StringBuffer urlBuffer = new StringBuffer();
						urlBuffer.append("http://data.provider.example/cwapidata/");
						urlBuffer.append("??");
						String type = language.toString().toLowerCase();
						int cityCount = cityIDs.size();
						// For IDs ["101","102"] in Chinese, the loop appends
						// zh_cn/101.html,zh_cn/102.html, with commas only between cities.
						for (int i = 0; i < cityCount; i++) {
							urlBuffer.append(type).append("/")
									.append(cityIDs.get(i)).append(".html");
							if (i < cityCount - 1) {
								urlBuffer.append(",");
							}
						}
						urlBuffer.append("?uk=").append(
								AuthorizeUtil.getBaseUpload(context));
						NetworkUtility networkUtility = new NetworkUtility();
						List<String> results = networkUtility.get(urlBuffer
								.toString(), true);
						if (results != null) {
							weathers = new ArrayList<Weather>();
							for (String string : results) {
								weathers.add(Weather.parseWeather(string));
							}
						}
					} catch (Exception e) {
						// Any failure while building, fetching or parsing leaves the result null.
						weathers = null;
					}
				}
				// The callback is posted on every path, including the expired one and the failed
				// one, so onPostExecute always runs once per execute call.
				handler.post(runnable);
			}
		}).start();

	}

	/**
	 * 在UI线程中返回结果
	 * 
	 * @param results
	 *            解析后的天气数据列表，失败时为null
	 */
	protected abstract void onPostExecute(List<Weather> results);
}
