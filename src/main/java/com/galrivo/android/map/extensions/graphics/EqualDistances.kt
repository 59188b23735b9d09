/*
 * Resamples a polyline into points spaced a fixed path distance apart. Segment lengths become
 * cumulative distance intervals. Each sampled distance is located in its interval and interpolated
 * linearly between that segment's end points.
 */
package com.galrivo.android.map.extensions.graphics

import android.graphics.PointF

fun List<PointF>.findPointsWithEqualDistance(requiredDistance: Float): List<PointF> {

    if (this.size < 2) {
        return this
    }

    val pointsWithEqualDistance = mutableListOf<PointF>()

    val segmentsLengths = (0..this.size - 2).map { this[it].distanceTo(this[it + 1]) }
    val totalLength = segmentsLengths.sum()

    val intervals = segmentsLengths.mapIndexed { index, segmentLength ->
        val segmentStartDistance = (0 until index).sumByDouble { segmentsLengths[it].toDouble() }.toFloat()
        Interval(segmentStartDistance, segmentLength + segmentStartDistance, this[index], this[index + 1])
    }

    var distanceFromStart = 0f
    // The end of the path is not sampled. With spacing 2 on segments 3 and 4, distances 0, 2, 4
    // and 6 are sampled. Spacing must be positive or the loop never ends.
    while (distanceFromStart < totalLength) {
        val interval = intervals.firstOrNull { it.contains(distanceFromStart) }
        interval?.getPointForDistance(distanceFromStart)?.let {
            pointsWithEqualDistance += it
        }
        distanceFromStart += requiredDistance
    }
    return pointsWithEqualDistance
}

private data class Interval(val start: Float, val end: Float, val aPoint: PointF, val bPoint: PointF) {

    val length = end - start

    /**
     * Half-open, so a zero-length segment never matches and getPointForDistance never divides by
     * zero.
     */
    fun contains(x: Float) = x >= start && x < end

    fun getPointForDistance(distance: Float): PointF {

        // Distance 6 in [3,7) gives (6-3)/4 = 0.75 of the way from aPoint to bPoint.
        val percentage = (distance - start) / length

        val x = aPoint.x + (bPoint.x - aPoint.x) * percentage
        val y = aPoint.y + (bPoint.y - aPoint.y) * percentage

        return PointF(x, y)
    }
}
