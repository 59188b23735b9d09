/*
 * Polygon held as a list of rings, each a list of positions. The list starts empty, so a polygon
 * read without coordinates has no outline ring.
 */
package com.galrivo.android.common.model.map.geojson;

import java.util.ArrayList;
import java.util.List;

/**
 * The first ring is the outline; any further rings are holes.
 */
public class Polygon extends GeoJsonObject {

    private List<List<GeoCoordinates>> coordinates = new ArrayList<>();

    public List<List<GeoCoordinates>> getCoordinates() {
        return coordinates;
    }

    public void setCoordinates(List<List<GeoCoordinates>> coordinates) {
        this.coordinates = coordinates;
    }
}
