/*
 * Models a latitude/longitude box whose top-left has the larger latitude and the smaller
 * longitude, and derives its center, metric size and meters-per-degree ratios once at
 * construction.
 */
package com.galrivo.android.common.model

import com.galrivo.android.common.sdk.model.Coordinates
import kotlin.math.abs

data class BoundingBox(
    val topLeft: Coordinates,
    val bottomRight: Coordinates
) {

    /**
     * Array order is longitude then latitude, top-left pair first; e.g. [2.0, 48.0, 3.0, 47.0]
     * gives top-left (48, 2) and bottom-right (47, 3).
     */
    constructor(bbox: DoubleArray) : this(
        Coordinates(bbox[1], bbox[0]), Coordinates(bbox[3], bbox[2])
    )

    val center: Coordinates = Coordinates(
        (topLeft.latitude + bottomRight.latitude) / 2.0,
        (topLeft.longitude + bottomRight.longitude) / 2.0
    )

    val widthMeters: Double = topLeft.getDistanceTo(
        Coordinates(topLeft.latitude, bottomRight.longitude)
    )

    val heightMeters: Double = topLeft.getDistanceTo(
        Coordinates(bottomRight.latitude, topLeft.longitude)
    )

    /**
     * Height is paired with the latitude span and width with the longitude span, matching how the
     * two distances are built above.
     */
    val metersToLatRatio: Double = heightMeters / abs(topLeft.latitude - bottomRight.latitude)
    val metersToLngRatio: Double = widthMeters / abs(topLeft.longitude - bottomRight.longitude)

    /**
     * Points on an edge count as inside.
     */
    fun contains(coordinates: Coordinates): Boolean {
        return when {
            coordinates.latitude > topLeft.latitude -> false
            coordinates.longitude < topLeft.longitude -> false
            coordinates.latitude < bottomRight.latitude -> false
            coordinates.longitude > bottomRight.longitude -> false
            else -> true
        }
    }
}
