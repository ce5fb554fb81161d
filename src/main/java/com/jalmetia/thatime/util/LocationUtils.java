/*
 * Wraps LocationManager for one listener. register picks the best enabled provider, gives the
 * listener the last known fix right away if one exists, and then asks for updates that are
 * forwarded to the same listener. getLocality turns a coordinate into a city name with Geocoder.
 * Both use the context from Utils.getContext().
 */
package com.jalmetia.thatime.util;

import android.content.Context;
import android.location.Address;
import android.location.Criteria;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

/**
 * 定位：先回调最后一次已知位置，再回调位置更新
 */
public class LocationUtils {

    public interface OnLocationChangeListener {

        void getLastKnownLocation(Location location);

        void onLocationChanged(Location location);

        void onStatusChanged(String provider, int status, Bundle extras);
    }

    /**
     * minTime is in milliseconds and minDistance in metres. Location permission must already be
     * granted, or requestLocationUpdates throws SecurityException.
     */
    public static boolean register(long minTime, long minDistance, final OnLocationChangeListener listener) {
        LocationManager manager = (LocationManager) Utils.getContext().getSystemService(Context.LOCATION_SERVICE);
        // With enabledOnly true, null means no provider is switched on; the method then returns
        // false and the listener is never called.
        String provider = manager.getBestProvider(new Criteria(), true);
        if (provider == null) {
            return false;
        }
        // This can be null on a fresh device, in which case the listener hears only from the later
        // updates.
        Location location = manager.getLastKnownLocation(provider);
        if (location != null) {
            listener.getLastKnownLocation(location);
        }
        manager.requestLocationUpdates(provider, minTime, minDistance, new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                listener.onLocationChanged(location);
            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {
                listener.onStatusChanged(provider, status, extras);
            }

            // Provider enable and disable events are received but not passed on to the listener.
            @Override
            public void onProviderEnabled(String provider) {
            }

            @Override
            public void onProviderDisabled(String provider) {
            }
        });
        return true;
    }

    /**
     * 根据经纬度获取所在城市
     */
    public static String getLocality(double latitude, double longitude) {
        try {
            // At most one result is requested, and the first address's locality is used.
            List<Address> addresses = new Geocoder(Utils.getContext(), Locale.getDefault()).getFromLocation(latitude, longitude, 1);
            if (addresses != null && addresses.size() > 0) {
                return addresses.get(0).getLocality();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Null is returned when geocoding throws, when no address is found, or when the address's
        // own locality is null.
        return null;
    }
}
