// Stand-in for com.baidu.location.BDLocation (Baidu location SDK, a device service): one fix of
// the stand-in LocationClient, taken from Android's own location and Geocoder.
package com.baidu.location;

public class BDLocation {

    /** Type of a fix from GPS. */
    static final int TYPE_GPS = 61;
    /** Type of a fix from the network. */
    static final int TYPE_NETWORK = 161;

    double latitude;
    double longitude;
    int locType;
    String province;
    String city;
    String district;

    BDLocation() {
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    /** 61 for a GPS fix, 161 for a network fix. */
    public int getLocType() {
        return locType;
    }

    public String getProvince() {
        return province;
    }

    public String getCity() {
        return city;
    }

    public String getDistrict() {
        return district;
    }
}
