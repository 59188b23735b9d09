/*
 * Builds GeoCoordinates from a JSON position array, the only way Jackson can create them.
 */
package com.galrivo.android.common.model.map.geojson.jackson;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;
import com.fasterxml.jackson.databind.JsonNode;
import com.galrivo.android.common.model.map.geojson.GeoCoordinates;

import java.io.IOException;

/**
 * Reads a position array: longitude first, then latitude; an altitude after them is ignored.
 */
public class GeoCoordinatesDeserializer extends JsonDeserializer<GeoCoordinates> {

    @Override
    public GeoCoordinates deserialize(JsonParser p, DeserializationContext ctxt) throws IOException {
        JsonNode node = p.getCodec().readTree(p);
        // Anything else, for example an object or [1.0], goes to handleUnexpectedToken, which
        // throws unless a problem handler supplies a value.
        if (!node.isArray() || node.size() < 2) {
            return (GeoCoordinates) ctxt.handleUnexpectedToken(GeoCoordinates.class, p);
        }
        // asDouble gives 0.0 for an element it cannot read as a number.
        return new GeoCoordinates(node.get(0).asDouble(), node.get(1).asDouble());
    }
}
