package com.wellelor.boyweather;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * Test geocoder (@Config(shadows = PlaceGeocoder.class)): every Geocoder answers with the one place
 * given to place(); Robolectric's own shadow keeps its addresses per instance.
 */
@Implements(Geocoder.class)
public class PlaceGeocoder {

    private static Address place;

    /** Puts the device in province / city / district: location permissions, a GPS fix, its address. */
    public static void place(double lat, double lon, String province, String city, String district) {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        place = new Address(Locale.CHINA);
        place.setLatitude(lat);
        place.setLongitude(lon);
        place.setAdminArea(province);
        place.setLocality(city);
        place.setSubLocality(district);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lon);
        fix.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
    }

    @Implementation
    protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
        return Collections.singletonList(place);
    }
}
