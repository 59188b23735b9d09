/*
 * Single-position geometry; coordinates stays null when the member is absent.
 */
package com.galrivo.android.common.model.map.geojson;

public class Point extends GeoJsonObject {

    private GeoCoordinates coordinates;

    public GeoCoordinates getCoordinates() {
        return coordinates;
    }

    public void setCoordinates(GeoCoordinates coordinates) {
        this.coordinates = coordinates;
    }
}
