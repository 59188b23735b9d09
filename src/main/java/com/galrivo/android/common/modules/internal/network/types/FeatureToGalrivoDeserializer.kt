/*
 * Turns a GeoJSON-style Feature read by Jackson into an indoor map object, choosing the object
 * type from the runtime class of the feature's geometry. deserialize reads the Feature through the
 * parser's codec and passes it to getFromFeature. It turns an InvalidIndoorObjectException into a
 * null result, so one bad feature yields null instead of failing the whole read. getFromFeature
 * takes draw positions and coordinate lists from the shared GeometryConverter and the optional
 * bbox from getBoundingBox. isIndoorObject is a separate check on the feature's properties.
 */
package com.galrivo.android.common.modules.internal.network.types

import com.fasterxml.jackson.core.JsonParser
import com.fasterxml.jackson.core.JsonProcessingException
import com.fasterxml.jackson.databind.DeserializationContext
import com.fasterxml.jackson.databind.JsonDeserializer
import com.galrivo.android.common.CommonFactory
import com.galrivo.android.common.exceptions.InvalidIndoorObjectException
import com.galrivo.android.common.model.BoundingBox
import com.galrivo.android.common.model.map.elements.IndoorMarker
import com.galrivo.android.common.model.map.elements.IndoorObject
import com.galrivo.android.common.model.map.elements.IndoorPolygon
import com.galrivo.android.common.model.map.elements.lines.Path
import com.galrivo.android.common.model.map.geojson.Feature
import com.galrivo.android.common.model.map.geojson.LineString
import com.galrivo.android.common.model.map.geojson.Point
import com.galrivo.android.common.model.map.geojson.Polygon
import com.galrivo.android.common.modules.converter.geometry.GeometryConverter
import java.io.IOException

/**
 * Creates clean [IndoorObject] from a [Feature].
 */
internal class FeatureToGalrivoDeserializer : JsonDeserializer<IndoorObject?>() {

    /**
     * CommonFactory.getInstance() is called once, when Jackson constructs this deserializer, not
     * once per feature.
     */
    private val geometryConverter: GeometryConverter = CommonFactory.getInstance().geometryConverter

    @Throws(IOException::class, JsonProcessingException::class)
    override fun deserialize(p: JsonParser, ctxt: DeserializationContext): IndoorObject? {
        // Only InvalidIndoorObjectException is mapped to null; parse errors from readValueAs and
        // any other exception propagate to Jackson.
        val feature = p.readValueAs(Feature::class.java)
        return try {
            getFromFeature(feature)
        } catch (e: InvalidIndoorObjectException) {
            null
        }
    }

    @Throws(InvalidIndoorObjectException::class)
    fun getFromFeature(feature: Feature): IndoorObject {
        // Rejecting a missing geometry here is what makes the later geometry!! reads non-null.
        if (feature.geometry == null) {
            throw InvalidIndoorObjectException("No geometry from galrivo object: $feature")
        }

        // isAssignableFrom also accepts subclasses, so a subtype of Polygon becomes an
        // IndoorPolygon; branches are tried in the order Polygon, LineString, Point.
        if (Polygon::class.java.isAssignableFrom(feature.geometry!!.javaClass)) {
            val polygon = feature.geometry as Polygon

            val properties = feature.properties
            val drawPosition = geometryConverter.getDrawPositionFromGeometry(polygon)
            val polygonPoints = geometryConverter.getShapeCoordinatesListFromGeometry(polygon)
            val boundingBox = getBoundingBox(feature)

            return IndoorPolygon(properties, drawPosition, polygonPoints, boundingBox)

        } else if (LineString::class.java.isAssignableFrom(feature.geometry!!.javaClass)) {
            val lineString = feature.geometry as LineString

            val properties = feature.properties
            val drawPosition = geometryConverter.getDrawPositionFromGeometry(lineString)
            val points = geometryConverter.getShapeCoordinatesListFromGeometry(lineString)
            val boundingBox = getBoundingBox(feature)

            return Path(properties, drawPosition, points, boundingBox)

        } else if (Point::class.java.isAssignableFrom(feature.geometry!!.javaClass)) {
            val point = feature.geometry as Point

            val properties = feature.properties
            val boundingBox = getBoundingBox(feature)

            val drawPosition = geometryConverter.getDrawPositionFromGeometry(point)
            // IndoorMarker takes the bounding box before the draw position, unlike the other two
            // constructors, and gets no coordinate list.
            return IndoorMarker(properties, boundingBox, drawPosition)

        } else {
            // Any other geometry class ends here, and through deserialize the feature becomes a
            // null entry.
            throw InvalidIndoorObjectException("Unknown geometry type for feature: $feature")
        }
    }

    /**
     * Wraps the feature's raw bbox in a BoundingBox, or returns null when the feature has none.
     */
    internal fun getBoundingBox(feature: Feature): BoundingBox? =
        if (feature.bbox == null) {
            null
        } else BoundingBox(feature.bbox!!)

    fun isIndoorObject(feature: Feature): Boolean {
        val indoorObject = feature.properties.indoorObject

        // Only the exact string "yes" counts; null, "Yes" or "true" all give false.
        return indoorObject != null && "yes" == indoorObject
    }
}
