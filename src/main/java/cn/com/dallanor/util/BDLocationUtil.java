/*
 * Requests a single position from the location SDK and hands it to subclasses. getLocation sets up
 * a client, registers a listener, starts the client and asks for a location. When a network or
 * cached fix arrives, the listener saves it as "longitude,latitude" through PushUtil, stops the
 * client and calls the abstract onReceiveLocation. That callback takes no arguments, so the saved
 * value is the only place the code passes the coordinates.
 */
package cn.com.dallanor.util;

import android.content.Context;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

/**
 * 百度定位获取经纬度
 */
public abstract class BDLocationUtil {

	private Context context;
	private static final int TypeCacheLocation = 65;

	/**
	 * BDLocationUtil构造函数
	 * 获取一次定位的经纬度
	 * @param context
	 * 上下文
	 */
	public BDLocationUtil(Context context) {
		this.context = context;
	}

	/**
	 * 通知主线程获取到了经纬度数据
	 */
	protected abstract void onReceiveLocation();

	/**
	 * 请求进行定位
	 */
	public void getLocation() {
		// Every call builds a new client, and each one stops only after its own accepted fix.
		final LocationClient locationClient = new LocationClient(context);
		LocationClientOption clientOption = new LocationClientOption();
		clientOption.setCoorType("bd09ll");// 设置返回值的坐标类型
		clientOption.setPriority(2);// 设置定位优先级为网络优先
		locationClient.setLocOption(clientOption);// 为LocationClient客户端设置定位参数
		locationClient.registerLocationListener(new BDLocationListener() {

			@Override
			public void onReceivePoi(BDLocation location) {
			}

			@Override
			public void onReceiveLocation(BDLocation location) {
				if (location == null) {
					return;
				}
				// Other result types are ignored and the client keeps running, so the callback can
				// come later or not at all.
				int locType = location.getLocType();
				// 网络定位结果或缓存定位结果
				if (locType == 161
						|| locType == TypeCacheLocation) {
					// 获取纬度信息
					double latitude = location.getLatitude();
					// 获取经度信息
					double longitude = location.getLongitude();
					// 经纬度信息保存至缓存中，以便后续使用
					PushUtil.saveLoc(context, longitude + "," + latitude);
					// Stopping after the first accepted fix keeps the callback from firing again
					// for this request.
					locationClient.stop();
					Log.ceratePNLog(context, "lat:" + latitude + "---lon:"
							+ longitude);
					// The location is saved before the callback, so the subclass can read it from
					// the cache.
					BDLocationUtil.this.onReceiveLocation();
				}
			}
		});
		locationClient.start();
		locationClient.requestLocation();// 请求定位
	}
}
