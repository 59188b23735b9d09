/*
 * Declares two-way conversion between coordinates and world metres: per axis through latitude and
 * longitude, per point and per list, with initBoundingBox taking the map's bounds.
 */
package com.galrivo.android.map.utils.coordinates

import android.graphics.PointF
import com.galrivo.android.common.model.BoundingBox
import com.galrivo.android.common.sdk.model.Coordinates

/**
 * Converts between map coordinates and world units (metres from the map's centre).
 */
interface CoordinatesTranslator {
    fun initBoundingBox(boundingBox: BoundingBox)
    fun latitudeToWorld(latitude: Double): Float
    fun longitudeToWorld(longitude: Double): Float
    fun coordinatesToWorld(coordinates: List<Coordinates>): List<PointF>
    fun coordinatesToWorld(coordinates: Coordinates): PointF
    fun worldToLatitude(meters: Float): Double
    fun worldToLongitude(meters: Float): Double
    fun worldToCoordinates(x: Float, y: Float): Coordinates
}
