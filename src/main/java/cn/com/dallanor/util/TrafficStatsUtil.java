/*
 * Tells whether the device has a connected network, based on ConnectivityManager's active network.
 */
package cn.com.dallanor.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class TrafficStatsUtil {

	/**
	 * 判断当前网络是否可用
	 */
	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		// A missing active network gives null and counts as unavailable; a network that is present
		// but not yet connected also returns false.
		return info != null && info.isConnected();
	}
}
