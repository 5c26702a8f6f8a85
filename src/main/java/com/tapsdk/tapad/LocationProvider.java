package com.tapsdk.tapad;

import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;

import androidx.core.content.ContextCompat;

import com.tapsdk.tapad.log.TapADLogger;

/**
 * The device's location for the bid requests: the last one the system knows (never a fresh fix,
 * so asking never blocks), or the media's own when it keeps the location to itself.
 */
public final class LocationProvider {
    public volatile TapAdLocation location;
    public volatile TapAdLocation customLocation;
    /** When location was read, ms since the epoch; 0 for the media's own. */
    public volatile long locationTime;

    public static final class Holder {
        public static final LocationProvider INSTANCE = new LocationProvider();
    }

    /** Reads the newest last-known location of the enabled providers, if the app may. */
    public void requestLocation() {
        Context context = AppContextInitializer.appContext;
        if (context == null
                || ContextCompat.checkSelfPermission(context, "android.permission.ACCESS_COARSE_LOCATION") != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(context, "android.permission.ACCESS_FINE_LOCATION") != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        try {
            if (DeviceInfoUtil.locationManager == null) {
                DeviceInfoUtil.locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            }
            Location best = null;
            for (String provider : DeviceInfoUtil.locationManager.getProviders(true)) {
                Location last = DeviceInfoUtil.locationManager.getLastKnownLocation(provider);
                if (last != null && (best == null || last.getTime() > best.getTime())) {
                    best = last;
                }
            }
            if (best != null) {
                location = new TapAdLocation(best.getLatitude(), best.getLongitude());
                locationTime = System.currentTimeMillis();
            }
        } catch (SecurityException e) {
            TapADLogger.e("location not allowed", e);
        }
    }
}
