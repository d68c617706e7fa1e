// Stand-in for com.baidu.location.LocationClient (Baidu location SDK, a device service): takes the
// last known location of Android's LocationManager (GPS when the option opens it, then network)
// and, with address type "all", its address from Geocoder, and delivers it to the listeners on
// the main looper. While started with a scan span > 0 it repeats every span; no fix, no call.
package com.baidu.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class LocationClient {

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
    private LocationClientOption option = new LocationClientOption();
    private boolean started;

    /** One fix; while started with a scan span, the next one follows after the span. */
    private final Runnable scan = new Runnable() {

        @Override
        public void run() {
            locate();
            if (started && option.scanSpan > 0) {
                handler.postDelayed(this, option.scanSpan);
            }
        }
    };

    /** One fix asked for by requestLocation(). */
    private final Runnable request = new Runnable() {

        @Override
        public void run() {
            locate();
        }
    };

    public LocationClient(Context context) {
        this.context = context;
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public void registerLocationListener(BDLocationListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void unRegisterLocationListener(BDLocationListener listener) {
        listeners.remove(listener);
    }

    public void start() {
        if (started) {
            return;
        }
        started = true;
        handler.post(scan);
    }

    public void stop() {
        started = false;
        handler.removeCallbacks(scan);
        handler.removeCallbacks(request);
    }

    public boolean isStarted() {
        return started;
    }

    /**
     * Asks for one more fix; only a started client answers.
     */
    public void requestLocation() {
        if (started) {
            handler.post(request);
        }
    }

    private void locate() {
        if (!started) {
            return;
        }
        BDLocation location = lastKnownLocation();
        if (location == null) {
            return;
        }
        for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
            listener.onReceiveLocation(location);
        }
    }

    private BDLocation lastKnownLocation() {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (manager == null) {
            return null;
        }
        BDLocation location = new BDLocation();
        Location fix = null;
        if (option.openGps) {
            fix = lastKnown(manager, LocationManager.GPS_PROVIDER);
            location.locType = BDLocation.TYPE_GPS;
        }
        if (fix == null) {
            fix = lastKnown(manager, LocationManager.NETWORK_PROVIDER);
            location.locType = BDLocation.TYPE_NETWORK;
        }
        if (fix == null) {
            return null;
        }
        location.latitude = fix.getLatitude();
        location.longitude = fix.getLongitude();
        if ("all".equals(option.addrType)) {
            try {
                List<Address> addresses = new Geocoder(context).getFromLocation(location.latitude, location.longitude, 1);
                if (addresses != null && !addresses.isEmpty()) {
                    Address address = addresses.get(0);
                    location.province = address.getAdminArea();
                    location.city = address.getLocality();
                    location.district = address.getSubLocality();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return location;
    }

    /** The provider's last known location; null when there is none or no permission for it. */
    private static Location lastKnown(LocationManager manager, String provider) {
        try {
            return manager.getLastKnownLocation(provider);
        } catch (SecurityException | IllegalArgumentException e) {
            return null;
        }
    }
}
