/*
 * Models an indoor object outlined by a closed ring of points and tests whether a coordinate falls
 * inside it. On construction it takes the extreme latitudes and longitudes of the points and, if
 * no bounds were supplied, builds bounds from them. The contains check first rejects points
 * outside those bounds. It then counts the edges crossed by a ray from the point: an odd count
 * means inside.
 */
package com.galrivo.android.common.model.map.elements

import com.galrivo.android.common.model.BoundingBox
import com.galrivo.android.common.sdk.model.Coordinates
import kotlin.math.max
import kotlin.math.min

abstract class IndoorPointsCollection(
    properties: Properties?,
    drawPosition: Coordinates,
    val pointsCoordinates: List<Coordinates>,
    bounds: BoundingBox?
) : IndoorObject(properties, drawPosition, bounds, pointsCoordinates) {

    /**
     * These require at least one point; an empty list throws here.
     */
    val maxLatitude: Double = pointsCoordinates.maxByOrNull { it.latitude }!!.latitude
    val minLatitude: Double = pointsCoordinates.minByOrNull { it.latitude }!!.latitude
    val maxLongitude: Double = pointsCoordinates.maxByOrNull { it.longitude }!!.longitude
    val minLongitude: Double = pointsCoordinates.minByOrNull { it.longitude }!!.longitude

    /**
     * Supplied bounds are kept as given, even if they do not match the points.
     */
    init {
        if (bounds == null) {
            this.bounds = BoundingBox(
                Coordinates(maxLatitude, minLongitude),
                Coordinates(minLatitude, maxLongitude)
            )
        }
    }

    /**
     * Null bounds skip the quick rejection and go straight to counting.
     */
    override fun contains(coordinates: Coordinates): Boolean =
        if (bounds?.contains(coordinates) == false) false else (rayCrossesSegmentsCount(coordinates) % 2) == 1

    private fun rayCrossesSegmentsCount(point: Coordinates): Int {
        // The last point pairs with the first to close the ring, so four points give four edges.
        return pointsCoordinates.mapIndexed { i, _ ->
            val nextIndex = if ((i + 1) >= pointsCoordinates.size) 0 else i + 1
            return@mapIndexed if (rayCrossesSegment(point, pointsCoordinates[i], pointsCoordinates[nextIndex])) 1 else 0
        }.sum()
    }

    /**
     * Ray casting algorithm!
     */
    private fun rayCrossesSegment(point: Coordinates, a: Coordinates, b: Coordinates): Boolean {
        var pointLng: Double = point.longitude
        var pointLat: Double = point.latitude
        var aLng: Double = a.longitude
        var aLat: Double = a.latitude
        var bLng: Double = b.longitude
        var bLat: Double = b.latitude
        // Orders the edge so a has the lower latitude.
        if (aLat > bLat) {
            aLng = b.longitude
            aLat = b.latitude
            bLng = a.longitude
            bLat = a.latitude
        }
        // If any of the three longitudes is negative, all three shift by 360 together, so their
        // differences stay the same.
        if (pointLng < 0 || aLng < 0 || bLng < 0) {
            pointLng += 360
            aLng += 360
            bLng += 360
        }
        // Nudges the point off a vertex latitude so a ray through a shared vertex is counted only
        // once.
        if (pointLat == aLat || pointLat == bLat) pointLat += 0.00000001
        // The ray runs toward greater longitude. A point east of the edge never crosses it, and a
        // point west of the whole edge always does.
        return if (pointLat > bLat || pointLat < aLat || pointLng > max(aLng, bLng)) false else if (pointLng < min(aLng, bLng)) true else {
            val blue = if (aLng != pointLng) (pointLat - aLat) / (pointLng - aLng) else Double.POSITIVE_INFINITY
            val red = if (aLng != bLng) (bLat - aLat) / (bLng - aLng) else Double.POSITIVE_INFINITY
            blue >= red
        }
    }
}
