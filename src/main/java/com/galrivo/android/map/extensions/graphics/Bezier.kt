/*
 * Smooths a polyline by rebuilding it as Bezier curves. A first pass puts the midpoint of every
 * other segment between the original points, giving anchor, control, control, anchor groups. A
 * second pass walks those groups four at a time and samples a cubic curve, or a quadratic one for
 * a final group that lacks a closing anchor. With fewer than three input points the result is
 * empty.
 */
package com.galrivo.android.map.extensions.graphics

import android.graphics.PointF
import kotlin.math.pow

internal fun List<PointF>.applyBezier(detail: Float): List<PointF> {
    val pointsOnPath = mutableListOf<PointF>()

    // Builds anchor/control point groups: segment centers act as anchors, original points as controls
    var i = 1
    // For points p0 to p4 the list becomes mid(p0,p1), p1, p2, mid(p2,p3), mid(p2,p3), p3, p4;
    // each group repeats the closing anchor of the group before it.
    while (i < this.size - 1) {

        val prevCenter = centerForPoints(this[i - 1], this[i])
        val concave = this[i]
        val next = this[i + 1]

        pointsOnPath.add(prevCenter)
        pointsOnPath.add(concave)
        pointsOnPath.add(next)

        i += 2

        // No closing midpoint is added after the last pair, so the final group may end on an
        // original point.
        if (i < this.size - 1) {
            pointsOnPath.add(centerForPoints(next, this[i]))
        }
    }

    val bezierPoints = mutableListOf<PointF>()
    i = 0
    while (i < pointsOnPath.size - 2) {

        val anchor1 = pointsOnPath[i]
        val control1 = pointsOnPath[i + 1]
        val control2 = pointsOnPath[i + 2]

        // In the p0 to p4 example, the group at index 0 is cubic and ends at mid(p2,p3); the group
        // at index 4 has only three points and is drawn as a quadratic ending near p4.
        if (i + 3 > pointsOnPath.size - 1) {

            var u = 0f
            // Samples t from 0 up to, but not including, 1, so each curve's end point comes from
            // the next group. detail must be positive or this loop never ends.
            while (u < 1) {
                bezierPoints.add(quadBezier(anchor1, control1, control2, u))
                u += detail
            }
        } else {

            val anchor2 = pointsOnPath[i + 3]
            var u = 0f
            while (u < 1) {
                bezierPoints.add(cubicBezier(anchor1, control1, control2, anchor2, u))
                u += detail
            }
        }

        i += 4
    }
    return bezierPoints
}

private fun centerForPoints(p1: PointF, p2: PointF): PointF {
    return PointF((p1.x + p2.x) / 2, (p1.y + p2.y) / 2)
}

private fun cubicBezier(p1: PointF, p2: PointF, p3: PointF, p4: PointF, t: Float): PointF {
    return PointF(
        cubicBezierPoint(p1.x, p2.x, p3.x, p4.x, t),
        cubicBezierPoint(p1.y, p2.y, p3.y, p4.y, t)
    )
}

private fun quadBezier(p1: PointF, p2: PointF, p3: PointF, t: Float): PointF {
    return PointF(
        quadBezierPoint(p1.x, p2.x, p3.x, t),
        quadBezierPoint(p1.y, p2.y, p3.y, t)
    )
}

/**
 * Bernstein form of a cubic Bezier, computed in double and returned as float.
 */
private fun cubicBezierPoint(start: Float, cp1: Float, cp2: Float, end: Float, t: Float): Float {
    return ((1 - t.toDouble()).pow(3) * start.toDouble() +
            (1 - t.toDouble()).pow(2) * 3 * t.toDouble() * cp1.toDouble() +
            (1 - t) * 3.0 * t.toDouble().pow(2) * cp2.toDouble() +
            t.toDouble().pow(3) * end.toDouble()).toFloat()
}

private fun quadBezierPoint(start: Float, cp: Float, end: Float, t: Float): Float {
    return ((1 - t.toDouble()).pow(2) * start.toDouble() +
            (1 - t) * 2.0 * t.toDouble() * cp.toDouble() +
            t.toDouble().pow(2) * end.toDouble()).toFloat()
}
