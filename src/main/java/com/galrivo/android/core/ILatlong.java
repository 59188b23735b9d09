/*
 * Carries an immutable coordinate pair. Same-package code, such as the native bridge, reads the
 * final fields directly, and other code uses the getters.
 */
package com.galrivo.android.core;

/**
 * A latitude and longitude pair passed by value between Java and the native core.
 */
public final class ILatlong {

    /*package*/ final double latitude;

    /*package*/ final double longitude;

    public ILatlong(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }
}
