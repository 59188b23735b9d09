/*
 * Draws triangulated polygons one figure at a time, each with its own color uniform and draw call.
 * The vertex buffer holds the figures in list order. getVertexCountForFigure gives each figure's
 * share with the same division used to size that buffer, and drawFigure draws the range it is
 * handed. Colors are converted once per distinct int and then served from colorsCache.
 */
package com.galrivo.android.map.renderer.programs

import android.opengl.GLES20
import android.util.SparseArray
import com.galrivo.android.map.R
import com.galrivo.android.map.modules.view.gl.controller.GLMapViewController
import com.galrivo.android.map.renderer.camera.GLCamera
import com.galrivo.android.map.renderer.figures.GLPolygon
import com.galrivo.android.map.renderer.model.GLColor
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.nio.FloatBuffer

internal class GLPolygonProgramModifable<T : GLPolygon> @JvmOverloads constructor(
        mapViewController: GLMapViewController,
        allowedCameraTransformations: Int = GLCamera.Transformation.ALL
) : GLProgramModifable<T>(
        mapViewController,
        GLProgram.Config(
                coordsPerVertex = GLPolygon.COORDS_PER_VERTEX,
                vertexStride = GLPolygon.BYTES_PER_FLOAT * GLPolygon.COORDS_PER_VERTEX,
                vertexShaderRes = R.raw.polygon_vertex_shader,
                fragmentShaderRes = R.raw.polygon_fragment_shader,
                allowedCameraTransformations = allowedCameraTransformations)
) {

    internal var polygonColorLocation: Int = 0
    /**
     * Holds one GLColor per color int. It grows with each new color and is never cleared here.
     */
    internal var colorsCache = SparseArray<GLColor>()

    override fun getVertexCountForFigure(figureType: T): Int = figureType.triangulatedPolygonVertices.size / config.coordsPerVertex

    override fun drawFigure(figure: T, vertexPosition: Int, vertexCount: Int) {
        GLES20.glUniform4fv(polygonColorLocation, 1, getColor(figure.color).glColorVector, 0)
        GLES20.glDrawArrays(GLES20.GL_TRIANGLES, vertexPosition, vertexCount)
    }

    override fun initAdditionalParams() {
        polygonColorLocation = GLES20.glGetUniformLocation(program, "vColor")
    }

    override fun getNewFloatBufferFromFigures(figures: List<T>): FloatBuffer {
        // The total is the sum of the per-figure counts from the same division as
        // getVertexCountForFigure, so an empty list gives a zero-capacity buffer.
        val totalVertexCount = figures.fold(0) { sum, polygon ->
            sum + polygon.triangulatedPolygonVertices.size / config.coordsPerVertex
        }

        return ByteBuffer.allocateDirect(totalVertexCount * config.vertexStride)
                .order(ByteOrder.nativeOrder()).asFloatBuffer().also { floatBuffer ->
            figures.forEach {
                floatBuffer.put(it.triangulatedPolygonVertices)
            }
        }
    }

    private fun getColor(color: Int): GLColor {
        return colorsCache[color] ?: GLColor(color).also {
            colorsCache.put(color, it)
        }
    }
}
