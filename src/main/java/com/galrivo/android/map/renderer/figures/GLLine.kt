/*
 * Turns a polyline or polygon outline, given as world points, into a triangle-list vertex array
 * for drawing a line of fixed thickness. The constructors convert map coordinates or reuse a
 * polygon's vertices, then call getAsVertexArray. That method emits a two-triangle rectangle for
 * each segment. Between consecutive segments it adds a filler pair of triangles around the shared
 * point, which covers the gap at the joint. getFinalPositionsArraySize sizes the array in advance,
 * and fillHoles writes each filler block.
 */
package com.galrivo.android.map.renderer.figures

import android.graphics.PointF
import android.graphics.RectF

import com.galrivo.android.map.extensions.graphics.getBoundingBox
import com.galrivo.android.map.renderer.programs.modifiers.TransformationModifier
import com.galrivo.android.map.sdk.view.drawable.figures.DrawableLine
import com.galrivo.android.map.sdk.view.drawable.figures.DrawablePolygon
import com.galrivo.android.map.utils.coordinates.CoordinatesTranslator

import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.sin

class GLLine : GLFigure, TransformationModifier.TransformableFigure {

    companion object {
        val BYTES_PER_FLOAT = 4

        val COORDS_PER_VERTEX = 3

        val VERTICES_PER_MISSING_HOLES = 6

        val VERTICES_PER_LINE_PART = 6
    }

    override val id: String

    val color: Int

    internal val width: Float

    override val boundingBox: RectF?

    val lineVertices: FloatArray

    constructor(
        coordinatesTranslator: CoordinatesTranslator,
        drawableLine: DrawableLine
    ) : this(
        id = drawableLine.id,
        width = drawableLine.width,
        closed = false,
        color = drawableLine.color,
        positions = coordinatesTranslator.coordinatesToWorld(drawableLine.coordinates)
    )

    constructor(
        coordinatesTranslator: CoordinatesTranslator,
        drawablePolygon: DrawablePolygon
    ) : this(
        id = drawablePolygon.id,
        width = drawablePolygon.outlineWidth,
        closed = true,
        color = drawablePolygon.outlineColor,
        positions = coordinatesTranslator.coordinatesToWorld(drawablePolygon.coordinates)
    )

    constructor(
        id: String,
        width: Float,
        closed: Boolean,
        positions: List<PointF>,
        color: Int
    ) {
        this.id = id
        this.width = width
        this.color = color

        // width must already be assigned here, because getAsVertexArray reads it and returns an
        // empty array when it is not positive.
        lineVertices = getAsVertexArray(positions, closed)
        boundingBox = positions.getBoundingBox()
    }

    constructor(
        polygon: GLPolygon,
        color: Int,
        width: Float
    ) {
        this.id = polygon.id
        this.color = color
        this.width = width

        lineVertices = getAsVertexArray(polygon.vertexPositions, true)
        boundingBox = polygon.boundingBox
    }

    private fun getAsVertexArray(positions: List<PointF>, closed: Boolean): FloatArray {
        // build the line out of triangles, fill the vertices
        var positionsList = positions.toMutableList()

        var arrayIndex = 0

        if (this.width <= 0) {
            return FloatArray(0)
        }

        // if is polygon add the first point of list to the end of the list
        if (closed && positionsList.size > 1) {
            val first = positionsList[0]
            val last = positionsList[positionsList.size-1]
            if (first != last) {
                positionsList = positionsList.toMutableList()
                positionsList.add(first)
            }
        }

        val finalVerticesArray = FloatArray(getFinalPositionsArraySize(positionsList, closed))

        var lastA: PointF? = null
        var lastB: PointF? = null

        var firstA: PointF? = null
        var firstB: PointF? = null

        // c and d - points beside the start of the current segment
        // a and b - points beside the end of the current segment
        // lastA and lastB - end points of the previous segment


        val originA = PointF()
        val originB = PointF()

        val c = PointF()
        val d = PointF()
        val a = PointF()
        val b = PointF()

        // With fewer than two points the range is empty and no segment is written.
        for (pointIndex in 1..positionsList.size-1) {

            originA.set(positionsList[pointIndex-1])
            originB.set(positionsList[pointIndex])

            // find the angle of the current line
            val angle = atan2((originB.y - originA.y).toDouble(), (originB.x - originA.x).toDouble())
            // get the rotated coords
            val cosWidth = (width * cos(angle)).toFloat()
            val sinWidth = (width * sin(angle)).toFloat()
            // set the computed points
            c.set(originA.x - sinWidth, originA.y + cosWidth)
            d.set(originA.x + sinWidth, originA.y - cosWidth)
            a.set(originB.x - sinWidth, originB.y + cosWidth)
            b.set(originB.x + sinWidth, originB.y - cosWidth)

            // fill the vertices for the line
            finalVerticesArray[arrayIndex + 0] = c.x
            finalVerticesArray[arrayIndex + 1] = c.y
            finalVerticesArray[arrayIndex + 2] = 0f
            finalVerticesArray[arrayIndex + 3] = d.x
            finalVerticesArray[arrayIndex + 4] = d.y
            finalVerticesArray[arrayIndex + 5] = 0f
            finalVerticesArray[arrayIndex + 6] = b.x
            finalVerticesArray[arrayIndex + 7] = b.y
            finalVerticesArray[arrayIndex + 8] = 0f
            finalVerticesArray[arrayIndex + 9] = c.x
            finalVerticesArray[arrayIndex + 10] = c.y
            finalVerticesArray[arrayIndex + 11] = 0f
            finalVerticesArray[arrayIndex + 12] = b.x
            finalVerticesArray[arrayIndex + 13] = b.y
            finalVerticesArray[arrayIndex + 14] = 0f
            finalVerticesArray[arrayIndex + 15] = a.x
            finalVerticesArray[arrayIndex + 16] = a.y
            finalVerticesArray[arrayIndex + 17] = 0f
            arrayIndex += 18

            // From the second segment on, a filler joins the previous segment's end corners to
            // this segment's start corners; the first pass only allocates lastA and lastB.
            if(lastA != null && lastB != null) {
                // fill the vertices for the missing "hole"
                arrayIndex += fillHoles(finalVerticesArray, arrayIndex, lastA, lastB, originA, c, d)
            } else {
                lastA = PointF()
                lastB = PointF()
            }

            // lastA takes b and lastB takes a, so fillHoles pairs the previous a with c and the
            // previous b with d, keeping each triangle on one side of the line.
            lastA?.set(b)
            lastB?.set(a)

            if(pointIndex == 1){
                PointF().set(originA)
                // The first segment's start corners are kept for the closing filler.
                firstA = PointF().apply { set(c) }
                firstB = PointF().apply { set(d) }
            }
        }

        // b, a and originB still hold the last segment's values, and originB is the first point
        // again; the returned size is not needed because nothing follows.
        if (closed && firstA != null && firstB != null) {
            // close the outline between the last and the first segment
            fillHoles(finalVerticesArray, arrayIndex, b, a, originB, firstA, firstB)
        }

        return finalVerticesArray
    }

    internal fun fillHoles(
        array: FloatArray,
        index: Int,
        previousC: PointF,
        previousD: PointF,
        point: PointF,
        a: PointF,
        b: PointF
    ): Int {

        // Writes triangles (previousD, point, a) and (previousC, point, b) and returns the 18
        // floats used so the caller can advance its index.
        array[index + 0] = previousD.x
        array[index + 1] = previousD.y
        array[index + 2] = 0f
        array[index + 3] = point.x
        array[index + 4] = point.y
        array[index + 5] = 0f
        array[index + 6] = a.x
        array[index + 7] = a.y
        array[index + 8] = 0f
        array[index + 9] = previousC.x
        array[index + 10] = previousC.y
        array[index + 11] = 0f
        array[index + 12] = point.x
        array[index + 13] = point.y
        array[index + 14] = 0f
        array[index + 15] = b.x
        array[index + 16] = b.y
        array[index + 17] = 0f

        return VERTICES_PER_MISSING_HOLES * COORDS_PER_VERTEX
    }

    internal fun getFinalPositionsArraySize(positions: List<PointF>, closed: Boolean): Int {

        return when (closed) {
            // Each of size - 1 segments reserves 36 floats and a closed shape adds 18; 4 closed
            // points give 3 × 36 + 18 = 126.
            true -> (positions.size-1).coerceAtLeast(0) * (VERTICES_PER_LINE_PART + VERTICES_PER_MISSING_HOLES) * COORDS_PER_VERTEX + VERTICES_PER_MISSING_HOLES * COORDS_PER_VERTEX
            else -> (positions.size-1).coerceAtLeast(0) * (VERTICES_PER_LINE_PART + VERTICES_PER_MISSING_HOLES) * COORDS_PER_VERTEX
        }
    }

    override fun contains(x: Float, y: Float): Boolean = false

}
