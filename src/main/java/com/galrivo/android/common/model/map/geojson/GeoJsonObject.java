/*
 * Jackson picks the concrete class from the type member; crs and bbox are the members all of them
 * share.
 */
package com.galrivo.android.common.model.map.geojson;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

import java.io.Serializable;

/**
 * Base of the GeoJSON objects; the "type" member names the subclass.
 */
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, property = "type")
@JsonSubTypes({
        // None of these names an id, so each subtype's id is its simple class name. Type values
        // Feature, FeatureCollection, Point, LineString and Polygon map here, and any other makes
        // reading fail.
        @JsonSubTypes.Type(Feature.class),
        @JsonSubTypes.Type(FeatureCollection.class),
        @JsonSubTypes.Type(Point.class),
        @JsonSubTypes.Type(LineString.class),
        @JsonSubTypes.Type(Polygon.class)
})
@JsonIgnoreProperties(ignoreUnknown = true)
public abstract class GeoJsonObject implements Serializable {

    private Crs crs;
    private double[] bbox;

    public Crs getCrs() {
        return crs;
    }

    public void setCrs(Crs crs) {
        this.crs = crs;
    }

    public double[] getBbox() {
        return bbox;
    }

    public void setBbox(double[] bbox) {
        this.bbox = bbox;
    }
}
