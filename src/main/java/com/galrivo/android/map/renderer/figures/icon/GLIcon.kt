package com.galrivo.android.map.renderer.figures.icon

import android.graphics.PointF
import android.graphics.RectF
import com.galrivo.android.map.renderer.SortedRectF
import com.galrivo.android.map.renderer.figures.GLFigure
import com.galrivo.android.map.renderer.programs.modifiers.TransformationModifier
import com.galrivo.android.map.sdk.view.drawable.figures.DrawableIcon
import com.galrivo.android.map.utils.coordinates.CoordinatesTranslator

/**
 * Represents icon that is rectangle filled with bitmap
 */
open class GLIcon(
        id: String,
        open val vertices: FloatArray,
        boundingBox: RectF

) : GLFigure, TransformationModifier.TransformableFigure {

    override val id: String = id
    override val boundingBox: RectF = boundingBox


    companion object {

        /** Size of a float in bytes  */
        val BYTES_PER_FLOAT = 4

        /** Number of position coords per vertex  */
        val COORDS_PER_VERTEX = 3

        /** Number of texture coords per vertex  */
        val COORDS_PER_TEXTURE_POINT = 2

        /** Size of one vertex with its texture coords in bytes  */
        val STRIDE = (COORDS_PER_VERTEX + COORDS_PER_TEXTURE_POINT) * BYTES_PER_FLOAT

        /**
         * The y values are passed as top = y + sizeY/2 and bottom = y - sizeY/2, so SortedRectF is
         * relied on to put the smaller value in top.
         */
        private fun getBoundingBox(coordinatesTranslator: CoordinatesTranslator, drawableIcon: DrawableIcon): RectF {
            val point = coordinatesTranslator.coordinatesToWorld(drawableIcon.coordinates)

            return SortedRectF(
                    point.x - drawableIcon.sizeX / 2.0f,
                    point.y + drawableIcon.sizeY / 2.0f,
                    point.x + drawableIcon.sizeX / 2.0f,
                    point.y - drawableIcon.sizeY / 2.0f)
        }
    }

    /**
     * Counts vertices
     *
     * @return vertices count
     */
    val verticesCount: Int
        get() = vertices.size / (COORDS_PER_VERTEX + COORDS_PER_TEXTURE_POINT)


    /**
     * 6 vertices of 5 floats each give exactly the 30 floats one rectangle needs.
     */
    constructor(coordinatesTranslator: CoordinatesTranslator, drawableIcon: DrawableIcon) :
            this(drawableIcon.id, FloatArray((COORDS_PER_VERTEX + COORDS_PER_TEXTURE_POINT) * 6), getBoundingBox(coordinatesTranslator, drawableIcon)) {

        addIconTriangles(vertices, 0, boundingBox, drawableIcon.textureCoords)
    }

    /**
     * Centres a sizeX by sizeY rectangle on position; for example, size 4 by 2 at (10, 10) gives x
     * 8..12 and y 9..11 once sorted.
     */
    constructor(id: String, sizeX: Float, sizeY: Float, bitmapRect: RectF, position: PointF) :
            this(id, FloatArray((COORDS_PER_VERTEX + COORDS_PER_TEXTURE_POINT) * 6), SortedRectF(
                    position.x - sizeX / 2.0f,
                    position.y + sizeY / 2.0f,
                    position.x + sizeX / 2.0f,
                    position.y - sizeY / 2.0f)) {

        addIconTriangles(vertices, 0, boundingBox, bitmapRect)
    }

    /**
     * Adds 2 triangles (6 vertices with texture coords) that represent rect
     *
     * @param vertices array for which triangles will be added
     * @param offset array index from which vertices will be added
     * @param rect rect in which triangles create rectangle
     * @param bitmapRect texture coords rect
     * @return new offset value
     */
    protected fun addIconTriangles(vertices: FloatArray, offset: Int, rect: RectF, bitmapRect: RectF): Int {
        // Each vertex takes 5 floats (x, y, z, u, v), so one call writes 30 floats and returns
        // offset + 30.
        var _offset = offset

        // triangle 1
        vertices[_offset++] = rect.left
        vertices[_offset++] = rect.top
        vertices[_offset++] = 0.0f
        // The texture u and v are paired crosswise with the geometry: left edges take
        // bitmapRect.right, and top edges take bitmapRect.bottom.
        vertices[_offset++] = bitmapRect.right
        vertices[_offset++] = bitmapRect.bottom

        vertices[_offset++] = rect.left
        vertices[_offset++] = rect.bottom
        vertices[_offset++] = 0.0f
        vertices[_offset++] = bitmapRect.right
        vertices[_offset++] = bitmapRect.top

        // Both triangles share the rect.left/top and rect.right/bottom corners, which form the
        // diagonal of the quad.
        vertices[_offset++] = rect.right
        vertices[_offset++] = rect.bottom
        vertices[_offset++] = 0.0f
        vertices[_offset++] = bitmapRect.left
        vertices[_offset++] = bitmapRect.top

        // triangle 2
        vertices[_offset++] = rect.left
        vertices[_offset++] = rect.top
        vertices[_offset++] = 0.0f
        vertices[_offset++] = bitmapRect.right
        vertices[_offset++] = bitmapRect.bottom

        vertices[_offset++] = rect.right
        vertices[_offset++] = rect.bottom
        vertices[_offset++] = 0.0f
        vertices[_offset++] = bitmapRect.left
        vertices[_offset++] = bitmapRect.top

        vertices[_offset++] = rect.right
        vertices[_offset++] = rect.top
        vertices[_offset++] = 0.0f
        vertices[_offset++] = bitmapRect.left
        vertices[_offset++] = bitmapRect.bottom

        return _offset
    }

    /**
     * A hit test uses the axis-aligned bounding box only, so every point inside the rectangle
     * counts.
     */
    override fun contains(x: Float, y: Float): Boolean {
        return boundingBox.contains(x, y)
    }

}
