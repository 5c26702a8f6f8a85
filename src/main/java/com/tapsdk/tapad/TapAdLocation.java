/*
 * Holds a fixed latitude and longitude pair; the constructor does no range checking.
 */
package com.tapsdk.tapad;

/**
 * A location in degrees.
 */
public final class TapAdLocation {
    public final double latitude;
    public final double longitude;

    public TapAdLocation(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }
}
