/*
 * Immutable position with no no-argument constructor and no setters, so Jackson builds it only
 * through GeoCoordinatesDeserializer.
 */
package com.galrivo.android.common.model.map.geojson;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.galrivo.android.common.model.map.geojson.jackson.GeoCoordinatesDeserializer;

import java.io.Serializable;

/**
 * A GeoJSON position, written as [longitude, latitude].
 */
@JsonDeserialize(using = GeoCoordinatesDeserializer.class)
public class GeoCoordinates implements Serializable {

    private final double longitude;
    private final double latitude;

    /**
     * Takes longitude first, as the array does: [13.4, 52.5] gives longitude 13.4 and latitude
     * 52.5.
     */
    public GeoCoordinates(double longitude, double latitude) {
        this.longitude = longitude;
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public double getLatitude() {
        return latitude;
    }
}
