/*
 * Stand-in for LocationLibrary of the Little Fluffy Location Library
 * (com.littlefluffytoys.littlefluffylocationlibrary), which no Maven repository serves.
 * Only the members the app calls. Instead of the library's alarms and service it listens to the
 * platform LocationManager (passive and network providers) while started, and broadcasts each new
 * fix as the library does.
 */
package com.littlefluffytoys.littlefluffylocationlibrary;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.util.Log;

import java.util.List;

public class LocationLibrary {

    public static final String LOCATION_CHANGED_TICK = "com.littlefluffytoys.littlefluffylocationlibrary.LOCATION_CHANGED_TICK";
    public static final String EXTRA_LOCATION_INFO = "com.littlefluffytoys.littlefluffylocationlibrary.LocationInfo";

    private static final String TAG = "LocationLibrary";

    /** Default minimum time between updates: 15 minutes, as the library's alarm. */
    private static long sAlarmFrequency = 15 * 60 * 1000L;
    /** A last-known fix older than this (ms) is not broadcast on start. */
    private static long sLocationMaximumAge = 15 * 60 * 1000L;

    private static LocationManager sLocationManager;
    private static LocationListener sListener;
    private static Location sLastBroadcast;

    /**
     * alarmFrequency: minimum time between updates in ms. locationMaximumAge: oldest last-known
     * fix (ms) still broadcast when starting. Without this call the defaults (15 minutes) apply.
     */
    public static void initialiseLibrary(Context context, long alarmFrequency, int locationMaximumAge) {
        sAlarmFrequency = alarmFrequency;
        sLocationMaximumAge = locationMaximumAge;
    }

    /**
     * Starts listening, unless Prefs says the library is disabled or it is already started. A
     * recent last-known fix is broadcast at once. Without location permission nothing is started.
     */
    public static synchronized void start(Context context) {
        if (!Prefs.isLocationLibraryEnabled(context)) {
            Log.d(TAG, "start: disabled in prefs");
            return;
        }
        if (sListener != null) {
            return;
        }
        final Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        LocationManager manager = (LocationManager) appContext.getSystemService(Context.LOCATION_SERVICE);
        if (manager == null) {
            return;
        }
        LocationListener listener = new LocationListener() {
            public void onLocationChanged(Location location) {
                broadcast(appContext, location);
            }

            public void onStatusChanged(String provider, int status, Bundle extras) {
            }

            public void onProviderEnabled(String provider) {
            }

            public void onProviderDisabled(String provider) {
            }
        };
        boolean listening = false;
        Location lastKnown = null;
        List<String> providers = manager.getAllProviders();
        if (providers != null) {
            for (String provider : providers) {
                if (!LocationManager.PASSIVE_PROVIDER.equals(provider) && !LocationManager.NETWORK_PROVIDER.equals(provider)) {
                    continue;
                }
                try {
                    manager.requestLocationUpdates(provider, sAlarmFrequency, 0, listener, Looper.getMainLooper());
                    listening = true;
                    Location location = manager.getLastKnownLocation(provider);
                    if (location != null && (lastKnown == null || location.getTime() > lastKnown.getTime())) {
                        lastKnown = location;
                    }
                } catch (SecurityException e) {
                    Log.w(TAG, "no location permission for " + provider);
                } catch (IllegalArgumentException e) {
                    Log.w(TAG, "no provider " + provider);
                }
            }
        }
        if (!listening) {
            return;
        }
        sLocationManager = manager;
        sListener = listener;
        if (lastKnown != null && System.currentTimeMillis() - lastKnown.getTime() <= sLocationMaximumAge) {
            broadcast(appContext, lastKnown);
        }
    }

    /**
     * Stops listening; nothing is broadcast afterwards.
     */
    public static synchronized void stop(Context context) {
        if (sLocationManager != null && sListener != null) {
            try {
                sLocationManager.removeUpdates(sListener);
            } catch (Exception e) {
                Log.w(TAG, "stop: " + e);
            }
        }
        sLocationManager = null;
        sListener = null;
        sLastBroadcast = null;
    }

    /**
     * Sends LOCATION_CHANGED_TICK to this app with the fix as LocationInfo. The same fix seen by
     * the passive and the network provider is sent once.
     */
    static synchronized void broadcast(Context context, Location location) {
        if (location == null || sListener == null) {
            return;
        }
        if (sLastBroadcast != null && sLastBroadcast.getTime() == location.getTime()
                && sLastBroadcast.getLatitude() == location.getLatitude()
                && sLastBroadcast.getLongitude() == location.getLongitude()) {
            return;
        }
        sLastBroadcast = location;
        Intent intent = new Intent(LOCATION_CHANGED_TICK);
        intent.setPackage(context.getPackageName());
        intent.putExtra(EXTRA_LOCATION_INFO, new LocationInfo(location));
        context.sendBroadcast(intent);
    }

    public static class Prefs {
        private static final String PREFS_NAME = "littlefluffylocationlibrary";
        private static final String KEY_ENABLED = "enabled";

        /** True unless it was switched off. */
        public static boolean isLocationLibraryEnabled(Context context) {
            return getPrefs(context).getBoolean(KEY_ENABLED, true);
        }

        public static void setLocationLibraryEnabled(Context context, boolean enabled) {
            getPrefs(context).edit().putBoolean(KEY_ENABLED, enabled).commit();
        }

        private static SharedPreferences getPrefs(Context context) {
            return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        }
    }
}
