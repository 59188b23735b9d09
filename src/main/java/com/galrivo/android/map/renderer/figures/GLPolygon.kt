/*
 * Builds a filled 2D figure for the map renderer, either from a list of world points or from a
 * centre and a radius. The figure is kept as a flat x,y,z float array plus a triangle array, and
 * later work reads the triangle array. Polygon triangles come from triangulatePolygon, while a
 * circle is approximated by 100 perimeter points fanned out from its centre. contains rejects
 * points outside the bounding box, then tests each triangle in turn, and area sums the same
 * triangles once, on first use. The colour-only constructor reuses another figure's geometry
 * unchanged.
 */
package com.galrivo.android.map.renderer.figures

import android.graphics.PointF
import android.graphics.RectF

import com.galrivo.android.map.extensions.triangulatePolygon
import com.galrivo.android.map.extensions.graphics.getBoundingBox
import com.galrivo.android.map.extensions.graphics.getTriangleArea
import com.galrivo.android.map.renderer.SortedRectF
import com.galrivo.android.map.renderer.programs.modifiers.TransformationModifier
import com.galrivo.android.map.sdk.view.drawable.figures.DrawableCircle
import com.galrivo.android.map.sdk.view.drawable.figures.DrawablePolygon
import com.galrivo.android.map.utils.coordinates.CoordinatesTranslator
import kotlin.math.cos
import kotlin.math.sin

open class GLPolygon : GLFigure, TransformationModifier.TransformableFigure {

    companion object {
        /**
         * Number of perimeter points for a circle, and so of fan triangles: 100 triangles of 9
         * floats each, 900 floats in all.
         */
        private val CIRCLE_PARTS = 100
        private val VERTICES_PER_TRIANGLE = 3
        val COORDS_PER_VERTEX = 3
        val BYTES_PER_FLOAT = 4
    }

    final override val id: String
    val color: Int
    val vertexPositions: List<PointF>
    val polygonVertices: FloatArray
    /**
     * Read in strides of 9 floats, one triangle of three x, y, z vertices, by both contains and
     * computeArea.
     */
    val triangulatedPolygonVertices: FloatArray
    final override val boundingBox: RectF
    /**
     * Computed from the triangles on first read, then cached; a figure made by the colour
     * constructor computes its own on first read.
     */
    val area: Float by lazy { computeArea() }

    constructor(id: String, color: Int, vertexPositions: List<PointF>) {
        this.id = id
        this.color = color
        this.vertexPositions = vertexPositions
        this.boundingBox = vertexPositions.getBoundingBox()

        polygonVertices = vertexPositions.asVertexArray()
        triangulatedPolygonVertices = polygonVertices.triangulatePolygon(VERTICES_PER_TRIANGLE)

    }

    /**
     * Shares the list and both arrays with another instead of copying them, so a write into one
     * figure's arrays shows in the other.
     */
    constructor(another: GLPolygon, color: Int) {
        this.id = another.id
        this.color = color
        this.vertexPositions = another.vertexPositions
        this.polygonVertices = another.polygonVertices
        this.triangulatedPolygonVertices = another.triangulatedPolygonVertices
        this.boundingBox = another.boundingBox
    }

    constructor(id: String, color: Int, centerPoint: PointF, radius: Float) {
        this.id = id
        this.color = color

        val vertices = ArrayList<PointF>(CIRCLE_PARTS)
        for (i in 0 until CIRCLE_PARTS) {
            val angleInRadians = Math.toRadians((360 * i / CIRCLE_PARTS).toDouble())
            vertices.add(
                PointF(
                    (centerPoint.x + radius * cos(angleInRadians)).toFloat(),
                    (centerPoint.y + radius * sin(angleInRadians)).toFloat()
                )
            )
        }
        vertexPositions = vertices
        polygonVertices = vertexPositions.asVertexArray()
        // The box is built from the centre and radius rather than from the points, so it encloses
        // the full circle.
        boundingBox = SortedRectF(
            centerPoint.x - radius,
            centerPoint.y + radius,
            centerPoint.x + radius,
            centerPoint.y - radius
        )


        // Triangle fan around the centre; the last triangle closes the circle.
        triangulatedPolygonVertices =
            FloatArray(CIRCLE_PARTS * VERTICES_PER_TRIANGLE * COORDS_PER_VERTEX)
        var offset = 0
        // Indices 1 to 99 give 99 triangles (centre, point i, point i−1); the closing triangle
        // after the loop makes 100, which fills the array exactly.
        for (index in 1 until vertexPositions.size) {
            addPointToArray(triangulatedPolygonVertices, offset, centerPoint)
            offset += 3
            addPointToArray(triangulatedPolygonVertices, offset, vertexPositions[index])
            offset += 3
            addPointToArray(triangulatedPolygonVertices, offset, vertexPositions[index - 1])
            offset += 3
        }
        if (vertexPositions.size > 1) {
            addPointToArray(triangulatedPolygonVertices, offset, centerPoint)
            offset += 3
            addPointToArray(triangulatedPolygonVertices, offset, vertexPositions[0])
            offset += 3
            addPointToArray(
                triangulatedPolygonVertices,
                offset,
                vertexPositions[vertexPositions.size - 1]
            )
        }

    }

    /**
     * The centre is translated to world space, but the radius is used unchanged next to it.
     */
    constructor(coordinatesTranslator: CoordinatesTranslator, drawableCircle: DrawableCircle) :
            this(
                drawableCircle.id,
                drawableCircle.color,
                coordinatesTranslator.coordinatesToWorld(drawableCircle.coordinates),
                drawableCircle.radius
            )

    constructor(
        coordinatesTranslator: CoordinatesTranslator,
        drawablePolygon: DrawablePolygon
    ) :
            this(
                drawablePolygon.id, drawablePolygon.color,
                coordinatesTranslator.coordinatesToWorld(drawablePolygon.coordinates)
            )

    /**
     * Writes one vertex in the same x, y, 0 layout that asVertexArray uses.
     */
    private fun addPointToArray(array: FloatArray, offset: Int, point: PointF) {
        array[offset] = point.x
        array[offset + 1] = point.y
        array[offset + 2] = 0f
    }

    private fun List<PointF>.asVertexArray(): FloatArray {
        val flat = FloatArray(this.size * COORDS_PER_VERTEX)
        var flatIndex = 0
        for (point in this) {
            flat[flatIndex++] = point.x
            flat[flatIndex++] = point.y
            flat[flatIndex++] = 0f
        }
        return flat
    }

    override fun contains(x: Float, y: Float): Boolean {
        // Cheap rejection before the per-triangle loop.
        if (!boundingBox.contains(x, y))
            return false
        val point = PointF(x, y)
        val v1 = PointF()
        val v2 = PointF()
        val v3 = PointF()

        // Each step covers one triangle of 9 floats; vertex k starts at i + 3k because each vertex
        // holds three floats, and z is ignored.
        for (i in 0 until triangulatedPolygonVertices.size step COORDS_PER_VERTEX*VERTICES_PER_TRIANGLE) {
            v1.set(triangulatedPolygonVertices[i], triangulatedPolygonVertices[i + 1])
            v2.set(
                triangulatedPolygonVertices[i + VERTICES_PER_TRIANGLE],
                triangulatedPolygonVertices[i + VERTICES_PER_TRIANGLE + 1]
            )
            v3.set(
                triangulatedPolygonVertices[i + VERTICES_PER_TRIANGLE * 2],
                triangulatedPolygonVertices[i + VERTICES_PER_TRIANGLE * 2 + 1]
            )

            // Returns on the first hit; a point exactly on a triangle's edge counts as outside
            // that triangle.
            if (isPointInTriangle(point, v1, v2, v3))
                return true
        }
        return false
    }

    // Barycentric test, made independent of the triangle's winding order by the area sign.
    private fun isPointInTriangle(p: PointF, p0: PointF, p1: PointF, p2: PointF): Boolean {
        // Sign of the signed area; multiplying d1 and d2 by it makes clockwise and
        // counter-clockwise triangles give the same answer.
        val areaSign = run {
            val triangleArea = 0.5f * (-p1.y * p2.x + p0.y * (-p1.x + p2.x) +
                    p0.x * (p1.y - p2.y) + p1.x * p2.y)
            if (triangleArea < 0) -1 else 1
        }

        // d1 and d2 are the barycentric weights of p1 and p2 scaled by twice the absolute area,
        // which avoids a division. Example: for the triangle (0,0), (1,0), (0,1) and p = (0.25,
        // 0.25), the area is 0.5, d1 = d2 = 0.25, and 0.5 < 1, so p is inside.
        val d1: Float = (p0.y * p2.x - p0.x * p2.y +
                (p2.y - p0.y) * p.x + (p0.x - p2.x) * p.y) * areaSign
        val d2: Float = (p0.x * p1.y - p0.y * p1.x +
                (p0.y - p1.y) * p.x + (p1.x - p0.x) * p.y) * areaSign

        // The right side recomputes the area and equals 2·|area|; the strict tests put edge points
        // outside, and a zero-area triangle never matches.
        return d1 > 0 && d2 > 0 && d1 + d2 < 2 * areaSign * (0.5f *
                (-p1.y * p2.x + p0.y * (-p1.x + p2.x) +
                        p0.x * (p1.y - p2.y) + p1.x * p2.y))
    }

    internal fun computeArea(): Float {
        val v1 = PointF()
        val v2 = PointF()
        val v3 = PointF()

        var area = 0f

        for (i in 0 until triangulatedPolygonVertices.size step COORDS_PER_VERTEX * VERTICES_PER_TRIANGLE) {
            v1.set(triangulatedPolygonVertices[i], triangulatedPolygonVertices[i + 1])
            v2.set(
                triangulatedPolygonVertices[i + VERTICES_PER_TRIANGLE],
                triangulatedPolygonVertices[i + VERTICES_PER_TRIANGLE + 1]
            )
            v3.set(
                triangulatedPolygonVertices[i + VERTICES_PER_TRIANGLE * 2],
                triangulatedPolygonVertices[i + VERTICES_PER_TRIANGLE * 2 + 1]
            )

            // Sums over the same triangles that contains tests, so area and hit testing rest on
            // one geometry.
            area += getTriangleArea(v1, v2, v3)

        }
        return area
    }
}
