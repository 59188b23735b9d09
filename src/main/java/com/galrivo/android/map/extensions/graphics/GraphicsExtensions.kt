/*
 * Small geometry helpers over Android PointF, RectF and coordinate arrays. They cover point
 * distance, axis-aligned bounding boxes, named rectangle corners, reading and writing leading
 * array slots, and triangle area from side lengths. Triangle area builds on distanceTo.
 */
package com.galrivo.android.map.extensions.graphics

import android.graphics.PointF
import android.graphics.RectF
import kotlin.math.sqrt

fun PointF.distanceTo(another: PointF): Float {
    val x = this.x - another.x
    val y = this.y - another.y
    val distance = sqrt((x * x + y * y).toDouble()).toFloat()
    return distance
}

fun Collection<PointF>.getBoundingBox(): RectF {
    // Starts inverted so the first point sets every edge. While scanning, bottom holds the
    // smallest y and top the largest y.
    val rectF = RectF(Float.MAX_VALUE, -Float.MAX_VALUE, -Float.MAX_VALUE, Float.MAX_VALUE)
    this.forEach {
        if (it.x < rectF.left) {
            rectF.left = it.x
        }
        if (it.x > rectF.right) {
            rectF.right = it.x
        }
        if (it.y < rectF.bottom) {
            rectF.bottom = it.y
        }
        if (it.y > rectF.top) {
            rectF.top = it.y
        }
    }
    // sort() swaps edges so left <= right and top <= bottom, leaving top as the smallest y. For an
    // empty collection the result spans -Float.MAX_VALUE to Float.MAX_VALUE on both axes.
    rectF.sort()
    return rectF
}

fun RectF.center() = PointF(centerX(), centerY())

fun RectF.leftTop() = PointF(left, top)

fun RectF.leftBottom() = PointF(left, bottom)

fun RectF.rightBottom() = PointF(right, bottom)

fun RectF.rightTop() = PointF(right, top)

fun FloatArray.setXY(x: Float, y: Float) {
    this[0] = x
    this[1] = y
}

/**
 * Writes the fourth element, so the array needs at least four entries.
 */
fun FloatArray.setW(w: Float) {
    this[3] = w
}

fun FloatArray.getX() = this[0]

fun FloatArray.getY() = this[1]

/**
 * Uses only side lengths, so vertex order does not change the result.
 */
fun getTriangleArea(a: PointF, b: PointF, c: PointF): Float {
    val abDistance = a.distanceTo(b)
    val bcDistance = b.distanceTo(c)
    val caDistance = c.distanceTo(a)

    val semiPerimeter = (abDistance + bcDistance + caDistance) / 2f
    // Heron's formula. For nearly collinear points rounding can make the product slightly
    // negative; such a triangle has no area.
    val area = sqrt((semiPerimeter * (semiPerimeter - abDistance) * (semiPerimeter - bcDistance) * (semiPerimeter - caDistance)).coerceAtLeast(0f))

    return area
}
