/*
 * Fetches one news page, addressed by page name and page id, on a worker thread and passes the
 * reply string to onPostExecute on the main thread. The Context argument is accepted but never
 * stored.
 */
package cn.com.dallanor.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import cn.com.dallanor.util.NetworkUtility;

public abstract class NewsContentAsyncTask {

	private Handler handler;
	private Runnable runnable;
	private String returnStr;
	
	public NewsContentAsyncTask(Context context) {
		Looper looper = Looper.getMainLooper();
		handler = new Handler(looper);
		runnable = new Runnable() {
			
			@Override
			public void run() {
				onPostExecute(returnStr);
			}
		};
	}
	
	public void execute(final String pageName, final String pageId){
		Thread thread = new Thread(new Runnable() {

			@Override
			public void run() {
				StringBuffer buffer = new StringBuffer();
				// pageName "local" and pageId "42" end the path in local/42.html;
				// NewsListAsyncTask builds the same path with a page number in the second slot.
				buffer.append("http://feed.skydata.example/adinews/").append(pageName).append("/").append(pageId).append(".html");
				NetworkUtility util = new NetworkUtility();
				returnStr = util.get(buffer.toString(), true, true);
				handler.post(runnable); 
			}
		});
		thread.start();
	}
	
	protected abstract void onPostExecute(String returnStr);

}
