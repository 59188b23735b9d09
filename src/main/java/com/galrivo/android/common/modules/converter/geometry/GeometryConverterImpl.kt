/*
 * Converts GeoJSON point, line and polygon geometries into SDK coordinates, either as one position
 * to draw at or as the full ordered list of points for a shape. Each public method first checks
 * that the list it reads is non-empty and throws RuntimeException otherwise. Every coordinate then
 * goes through the private single-point mapper, which copies latitude and longitude.
 */
package com.galrivo.android.common.modules.converter.geometry

import com.galrivo.android.common.model.map.geojson.GeoCoordinates
import com.galrivo.android.common.model.map.geojson.LineString
import com.galrivo.android.common.model.map.geojson.Point
import com.galrivo.android.common.model.map.geojson.Polygon
import com.galrivo.android.common.sdk.model.Coordinates

class GeometryConverterImpl : GeometryConverter {

    override fun getDrawPositionFromGeometry(point: Point): Coordinates {
        return coordinatesFromGeoJson(point.coordinates)
    }

    override fun getDrawPositionFromGeometry(lineString: LineString): Coordinates {
        if (lineString.coordinates.size < 1) {
            throw RuntimeException("LineString coordinates must have at least one coordinate")
        }

        // A line's draw position is its first vertex, not a midpoint or centre.
        return coordinatesFromGeoJson(lineString.coordinates[0])
    }

    /**
     * A polygon's draw position is the first coordinate of its first coordinates list, so two
     * checks guard the two nested index reads.
     */
    override fun getDrawPositionFromGeometry(polygon: Polygon): Coordinates {
        if (polygon.coordinates.size < 1) {
            throw RuntimeException("Polygon coordinates must have at least one coordinates list")
        }

        // Only the first coordinates list is read, and any further lists of the polygon are
        // ignored. In GeoJSON the first list is the outer ring.
        val firstCoordinatesList = polygon.coordinates[0]

        if (firstCoordinatesList.size < 1) {
            throw RuntimeException("Polygon firs list must have at least one coordinate")
        }

        return coordinatesFromGeoJson(firstCoordinatesList[0])
    }

    /**
     * Applies the same two checks as the draw-position overload, then converts the whole first
     * list and keeps its order.
     */
    override fun getShapeCoordinatesListFromGeometry(polygon: Polygon): List<Coordinates> {
        if (polygon.coordinates.size < 1) {
            throw RuntimeException("Polygon coordinates must have at least one coordinates list")
        }

        val firstCoordinatesList = polygon.coordinates[0]

        if (firstCoordinatesList.size < 1) {
            throw RuntimeException("Polygon firs list must have at least one coordinate")
        }

        return coordinatesFromGeoJson(firstCoordinatesList)
    }

    override fun getShapeCoordinatesListFromGeometry(lineString: LineString): List<Coordinates> {
        if (lineString.coordinates.size < 1) {
            // Without this check an empty line would map to an empty list; the check rejects it
            // instead.
            throw RuntimeException("LineString list must have at least one coordinate")
        }

        return coordinatesFromGeoJson(lineString.coordinates)
    }

    /**
     * Keeps order and size: three GeoCoordinates yield three Coordinates in the same order.
     */
    private fun coordinatesFromGeoJson(coordinatesList: List<GeoCoordinates>): List<Coordinates> {
        return coordinatesList.map { coordinatesFromGeoJson(it) }
    }

    private fun coordinatesFromGeoJson(coordinates: GeoCoordinates): Coordinates {
        return Coordinates(coordinates.latitude, coordinates.longitude)
    }
}
