/*
 * Jackson bean for a GeoJSON Feature. It is filled through the default constructor and setters
 * once GeoJsonObject's type mapping has picked this class.
 */
package com.galrivo.android.common.model.map.geojson;

import com.galrivo.android.common.model.map.elements.Properties;

public class Feature extends GeoJsonObject {

    private Properties properties;
    /**
     * Holds any GeoJsonObject; the nested object's own type member picks its class.
     */
    private GeoJsonObject geometry;
    private String id;

    public Properties getProperties() {
        return properties;
    }

    public void setProperties(Properties properties) {
        this.properties = properties;
    }

    public GeoJsonObject getGeometry() {
        return geometry;
    }

    public void setGeometry(GeoJsonObject geometry) {
        this.geometry = geometry;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    @Override
    public String toString() {
        return "Feature{id=" + id + ", properties=" + properties + ", geometry=" + geometry + "}";
    }
}
