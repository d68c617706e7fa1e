// Stand-in for com.baidu.location.LocationClientOption (Baidu location SDK, a device service):
// keeps the options the stand-in LocationClient is given.
package com.baidu.location;

public class LocationClientOption {

    boolean openGps;
    int scanSpan;
    boolean poiExtraInfo;
    String coorType;
    String addrType;
    int priority;

    /** Whether GPS fixes are taken (otherwise network only). */
    public void setOpenGps(boolean openGps) {
        this.openGps = openGps;
    }

    /** Interval between fixes in ms while started; 0 gives one fix per start. */
    public void setScanSpan(int scanSpan) {
        this.scanSpan = scanSpan;
    }

    public void setPoiExtraInfo(boolean poiExtraInfo) {
        this.poiExtraInfo = poiExtraInfo;
    }

    public void setCoorType(String coorType) {
        this.coorType = coorType;
    }

    /** "all" adds the address (province, city, district) to each fix. */
    public void setAddrType(String addrType) {
        this.addrType = addrType;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }
}
