/*
 * Ordered positions of a line. The list starts empty, so a missing coordinates member reads as no
 * points.
 */
package com.galrivo.android.common.model.map.geojson;

import java.util.ArrayList;
import java.util.List;

public class LineString extends GeoJsonObject {

    private List<GeoCoordinates> coordinates = new ArrayList<>();

    public List<GeoCoordinates> getCoordinates() {
        return coordinates;
    }

    public void setCoordinates(List<GeoCoordinates> coordinates) {
        this.coordinates = coordinates;
    }
}
