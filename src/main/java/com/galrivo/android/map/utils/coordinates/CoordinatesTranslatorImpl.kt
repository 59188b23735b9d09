/*
 * Converts geographic coordinates to flat world positions in meters around the center of a
 * bounding box, and converts them back with the same scale. Call initBoundingBox first: until then
 * centerPoint is null and every conversion, in either direction, yields zero.
 */
package com.galrivo.android.map.utils.coordinates

import android.graphics.PointF

import com.galrivo.android.common.model.BoundingBox
import com.galrivo.android.common.sdk.model.Coordinates

/**
 * Simple linear translation between coordinates and world positions.
 */
internal class CoordinatesTranslatorImpl : CoordinatesTranslator {

    private var centerPoint: Coordinates? = null
    private var metersLatRatio: Float = 0f
    internal var metersLngRatio: Float = 0f
    private var boundingBox: BoundingBox? = null

    override fun initBoundingBox(boundingBox: BoundingBox) {
        this.boundingBox = boundingBox
        this.centerPoint = boundingBox.center
        // The ratios are stored as Float, so world values carry Float precision.
        this.metersLatRatio = boundingBox.metersToLatRatio.toFloat()
        this.metersLngRatio = boundingBox.metersToLngRatio.toFloat()
    }

    /**
     * With center latitude 50.0 and ratio 100000, latitude 50.001 gives 0.001 * 100000, which is
     * about 100f.
     */
    override fun latitudeToWorld(latitude: Double) =
            centerPoint?.let { ((latitude - it.latitude) * metersLatRatio).toFloat() } ?: 0.0f

    /**
     * The difference is negated, so a longitude east of the center gives a negative x.
     */
    override fun longitudeToWorld(longitude: Double) =
            centerPoint?.let { (-((longitude - it.longitude) * metersLngRatio)).toFloat() } ?: 0.0f

    override fun coordinatesToWorld(coordinates: List<Coordinates>): List<PointF> {
        return coordinates.map { coords ->
            PointF(longitudeToWorld(coords.longitude), latitudeToWorld(coords.latitude))
        }
    }

    override fun coordinatesToWorld(coordinates: Coordinates) =
            PointF(longitudeToWorld(coordinates.longitude), latitudeToWorld(coordinates.latitude))

    override fun worldToLatitude(meters: Float): Double {
        val centerPoint = centerPoint ?: return 0.0
        // This inverts latitudeToWorld: 100f / 100000 + 50.0 gives back about 50.001.
        return (meters / metersLatRatio).toDouble() + centerPoint.latitude
    }

    override fun worldToLongitude(meters: Float): Double {
        val centerPoint = centerPoint ?: return 0.0
        return -(meters / metersLngRatio).toDouble() + centerPoint.longitude
    }

    /**
     * x maps to longitude and y maps to latitude, matching the PointF built by coordinatesToWorld.
     */
    override fun worldToCoordinates(x: Float, y: Float) =
            Coordinates(worldToLatitude(y), worldToLongitude(x))
}
