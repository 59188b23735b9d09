/*
 * Declares conversions from GeoJSON points, line strings and polygons to map coordinates: one draw
 * position for each geometry, and the full list of shape coordinates for line strings and
 * polygons. Overloads are picked by the argument's static type.
 */
package com.galrivo.android.common.modules.converter.geometry

import com.galrivo.android.common.model.map.geojson.LineString
import com.galrivo.android.common.model.map.geojson.Point
import com.galrivo.android.common.model.map.geojson.Polygon
import com.galrivo.android.common.sdk.model.Coordinates

/**
 * Turns GeoJSON geometries into map coordinates.
 */
interface GeometryConverter {
    fun getDrawPositionFromGeometry(point: Point): Coordinates
    fun getDrawPositionFromGeometry(lineString: LineString): Coordinates
    fun getDrawPositionFromGeometry(polygon: Polygon): Coordinates
    fun getShapeCoordinatesListFromGeometry(polygon: Polygon): List<Coordinates>
    fun getShapeCoordinatesListFromGeometry(lineString: LineString): List<Coordinates>
}
