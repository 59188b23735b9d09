/*
 * Features read from a FeatureCollection object.
 */
package com.galrivo.android.common.model.map.geojson;

import java.util.ArrayList;
import java.util.List;

public class FeatureCollection extends GeoJsonObject {

    /**
     * Starts as an empty list, so a collection without a features member reads as empty.
     */
    private List<Feature> features = new ArrayList<>();

    public List<Feature> getFeatures() {
        return features;
    }

    public void setFeatures(List<Feature> features) {
        this.features = features;
    }
}
