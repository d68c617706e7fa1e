// Stand-in for com.baidu.location.BDLocationListener (Baidu location SDK, a device service): the
// listener a LocationClient delivers its fixes to, on the main looper.
package com.baidu.location;

public interface BDLocationListener {

    void onReceiveLocation(BDLocation location);

    void onReceivePoi(BDLocation location);
}
