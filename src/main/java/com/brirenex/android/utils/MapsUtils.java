package com.brirenex.android.utils;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import java.util.List;

public class MapsUtils {
    /**
     * Retrieves a quick user location. It returns the last known GPS location or, if there is none,
     * the last known network location. It might be out of date, but it is faster than getting an
     * updated location.
     * @param ctx Current context (@see Context)
     * @return The last known location, or null if none is available.
     */
    public static Location getQuickLocation(Context ctx) {
        LocationManager locationManager = (LocationManager)ctx.getSystemService(Context.LOCATION_SERVICE);
        Location gpsLoc = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        Location netLoc = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        return gpsLoc != null ? gpsLoc : netLoc;
    }

    /**
     * Determines if the current device has GPS hardware attached
     * @param ctx Current context (@see Context)
     * @return true if the device has GPS antenna. false otherwise
     */
    public static boolean deviceHasGPSHardware(Context ctx) {
        boolean hasHardware = false;
        LocationManager mgr = (LocationManager) ctx.getSystemService(Context.LOCATION_SERVICE);
        if (mgr == null) {
            return false;
        }
        List<String> providers = mgr.getAllProviders();
        if (providers != null) {
            hasHardware = providers.contains(LocationManager.GPS_PROVIDER);
        }
        return hasHardware;
    }
}
