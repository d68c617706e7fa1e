/*
 * Wraps a Baidu LocationClient that repeats location requests every 3000 ms with GPS enabled and
 * full address results, delivering each fix to the given listener. The constructor configures and
 * registers the listener, and start and stop delegate to the client. colse stops the client,
 * unregisters the listener and nulls the client, but only if the client is started. After that,
 * start and stop must not be called.
 */
package com.wellelor.boyweather.utils;

import android.content.Context;

import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

public class LocationUtil {

    private LocationClient locationClient = null;

    private static final int UPDATE_TIME = 3000;

    private BDLocationListener mListener;

    public LocationUtil(Context context, BDLocationListener listener) {
        mListener = listener;
        locationClient = new LocationClient(context);
        LocationClientOption option = new LocationClientOption();
        option.setOpenGps(true);// 打开gps
        option.setScanSpan(UPDATE_TIME);// 设置发起定位请求的间隔时间为3000ms
        option.setPoiExtraInfo(true);
        // gcj02 is the coordinate system used in mainland China maps.
        option.setCoorType("gcj02");
        option.setAddrType("all");//返回的定位结果包含地址信息
        option.setPriority(1);
        locationClient.setLocOption(option);
        // The listener is kept in mListener so colse can unregister the same instance.
        locationClient.registerLocationListener(listener);
    }

    public void stop() {
        locationClient.stop();
    }

    public void start() {
        locationClient.start();
    }

    /**
     * On a client that was never started, this does nothing, and the listener stays registered.
     */
    public void colse(){
        if (null != locationClient) {
            if (locationClient.isStarted()){
                locationClient.stop();
                locationClient.unRegisterLocationListener(mListener);
                locationClient = null;
            }
        }
    }


}
