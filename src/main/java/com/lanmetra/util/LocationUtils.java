package com.lanmetra.util;

import android.Manifest;
import android.content.Context;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.lanmetra.thechurchapp.TheChurchApp;
import com.lanmetra.thechurchapp.handlers.location.Location;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

/**
 * The device position, through the platform LocationManager once a location permission is
 * granted (asked for otherwise), the distance of a place from it, and which map the app can show.
 */
public class LocationUtils implements LocationListener {

    private static final String TAG = "LocationUtils";
    /**
     * Updates come at most once a minute, and only after 100 m of movement.
     */
    private static final long MIN_UPDATE_TIME_MS = 60000;
    private static final float MIN_UPDATE_DISTANCE_M = 100;
    private static final float METERS_PER_MILE = 1609.344f;

    public enum MapType {
        GOOGLE, NONE
    }

    /** Hears position updates; one callback per key is kept, so a screen shown again replaces its own. */
    public interface LocationCallback {
        void onLocationChanged(android.location.Location location);

        void onStatus(String status);

        String getKey();
    }

    private static LocationUtils instance;

    private final Map<String, LocationCallback> callbacks = new LinkedHashMap<String, LocationCallback>();

    public static LocationUtils getInstance() {
        if (instance == null) {
            instance = new LocationUtils();
        }
        return instance;
    }

    private static boolean hasPermission() {
        return TheChurchApp.isPermissionGranted(Manifest.permission.ACCESS_FINE_LOCATION)
                || TheChurchApp.isPermissionGranted(Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    /**
     * The current fix: the newest last-known position of the enabled providers (updates asked for
     * here land there too), or null. With a callback, asks for updates for it, and for the location
     * permission first when it isn't granted (then returns null).
     */
    public android.location.Location requestLocation(LocationCallback callback) {
        if (!hasPermission()) {
            // Only a call with a callback asks for the permission, so the null-callback calls from
            // getDistance never prompt.
            if (callback != null) TheChurchApp.checkPermission(Manifest.permission.ACCESS_FINE_LOCATION);
            return null;
        }
        LocationManager manager = (LocationManager) TheChurchApp.getAppContext().getSystemService(Context.LOCATION_SERVICE);
        android.location.Location current = null;
        try {
            for (String provider : manager.getProviders(true)) {
                if (callback != null) {
                    // Each enabled provider sends its updates to this one listener on the main
                    // thread, which passes them to every callback.
                    manager.requestLocationUpdates(provider, MIN_UPDATE_TIME_MS, MIN_UPDATE_DISTANCE_M, this, Looper.getMainLooper());
                }
                android.location.Location last = manager.getLastKnownLocation(provider);
                // The newest fix wins by timestamp, whichever provider gave it.
                if (last != null && (current == null || last.getTime() > current.getTime())) {
                    current = last;
                }
            }
        } catch (SecurityException e) {
            // If the permission is withdrawn mid-loop, any fix found so far is still returned.
            Log.w(TAG, "location permission withdrawn: " + e);
        }
        if (callback != null) {
            // A callback with an existing key replaces the old one. It is registered even if the
            // provider loop failed.
            callbacks.put(callback.getKey(), callback);
        }
        return current;
    }

    /** Stops the updates to the callback registered under this key. */
    public void removeCallback(String key) {
        callbacks.remove(key);
    }

    @Override
    public void onLocationChanged(android.location.Location location) {
        // This iterates over a copy, so a callback may remove itself while being called.
        for (LocationCallback callback : new ArrayList<LocationCallback>(callbacks.values())) {
            callback.onLocationChanged(location);
        }
    }

    @Override
    public void onProviderEnabled(String provider) {
        notifyStatus(provider + " enabled");
    }

    @Override
    public void onProviderDisabled(String provider) {
        notifyStatus(provider + " disabled");
    }

    /**
     * Status changes are not passed on; only enabling and disabling are.
     */
    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    private void notifyStatus(String status) {
        for (LocationCallback callback : new ArrayList<LocationCallback>(callbacks.values())) {
            callback.onStatus(status);
        }
    }

    /** Metres from the device to the place, or -1 when either position is unknown. */
    public static float getDistance(Location location) {
        android.location.Location current = getInstance().requestLocation(null);
        if (current == null || location == null || !location.hasPosition()) {
            // Also -1 without the permission or without any last-known fix.
            return -1;
        }
        float[] results = new float[1];
        android.location.Location.distanceBetween(current.getLatitude(), current.getLongitude(),
                location.getLatitude(), location.getLongitude(), results);
        return results[0];
    }

    /** Miles in the US, UK, Liberia and Myanmar, kilometres elsewhere, to one decimal. */
    public static String formatDistance(float meters) {
        String country = Locale.getDefault().getCountry();
        if ("US".equals(country) || "GB".equals(country) || "LR".equals(country) || "MM".equals(country)) {
            // For example, 2500 m gives "1.6 mi" in the US and "2.5 km" elsewhere. The decimal
            // mark follows the default locale, so it can read "2,5 km".
            return String.format(Locale.getDefault(), "%.1f mi", meters / METERS_PER_MILE);
        }
        return String.format(Locale.getDefault(), "%.1f km", meters / 1000f);
    }

    /** A Google map needs Google Play services; without them no map is shown. */
    public static MapType getMapType() {
        try {
            if (GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(TheChurchApp.getAppContext()) == ConnectionResult.SUCCESS) {
                return MapType.GOOGLE;
            }
        } catch (RuntimeException e) {
            // A failure in the availability check counts as no Play services.
            Log.w(TAG, "Google Play services unavailable: " + e);
        }
        return MapType.NONE;
    }
}
