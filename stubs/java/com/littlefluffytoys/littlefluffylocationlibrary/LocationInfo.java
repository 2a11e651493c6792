/*
 * Stand-in for LocationInfo of the Little Fluffy Location Library
 * (com.littlefluffytoys.littlefluffylocationlibrary), which no Maven repository serves.
 * Only the members the app reads.
 */
package com.littlefluffytoys.littlefluffylocationlibrary;

import android.location.Location;

import java.io.Serializable;

/**
 * The last location the library saw, sent as the serializable extra
 * LocationLibrary.EXTRA_LOCATION_INFO of each LOCATION_CHANGED_TICK broadcast.
 */
public class LocationInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    /** Latitude of the last fix, in degrees. */
    public float lastLat;

    /** Longitude of the last fix, in degrees. */
    public float lastLong;

    LocationInfo(Location location) {
        lastLat = (float) location.getLatitude();
        lastLong = (float) location.getLongitude();
    }

    @Override
    public String toString() {
        return "LocationInfo[" + lastLat + "," + lastLong + "]";
    }
}
