/*
 * Draws lines as triangles, one draw call per figure instead of one per color run. The buffer
 * keeps the figures in list order, unsorted. getVertexCountForFigure uses the same division as the
 * buffer sizing, so per-figure counts agree with what was written. drawFigure receives each
 * figure's start vertex and count, sets vColor from a cached GLColor and draws that range.
 */
package com.galrivo.android.map.renderer.programs

import android.opengl.GLES20
import android.util.SparseArray
import com.galrivo.android.map.R
import com.galrivo.android.map.modules.view.gl.controller.GLMapViewController
import com.galrivo.android.map.renderer.camera.GLCamera
import com.galrivo.android.map.renderer.figures.GLLine
import com.galrivo.android.map.renderer.model.GLColor
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.nio.FloatBuffer

internal class GLLineProgramModifable @JvmOverloads constructor(
        mapViewController: GLMapViewController,
        allowedCameraTransformations: Int = GLCamera.Transformation.ALL
) : GLProgramModifable<GLLine>(
        mapViewController,
        GLProgram.Config(
                coordsPerVertex = GLLine.COORDS_PER_VERTEX,
                vertexStride = GLLine.BYTES_PER_FLOAT * GLLine.COORDS_PER_VERTEX,
                vertexShaderRes = R.raw.polygon_vertex_shader,
                fragmentShaderRes = R.raw.polygon_fragment_shader,
                allowedCameraTransformations = allowedCameraTransformations)
) {

    internal var lineColorLocation: Int = 0
    /**
     * Maps each color int to a single GLColor that getColor builds on first use, so later draws of
     * that color reuse it instead of allocating. Nothing here removes entries.
     */
    internal var colorsCache = SparseArray<GLColor>()

    override fun getVertexCountForFigure(figureType: GLLine): Int = figureType.lineVertices.size / config.coordsPerVertex

    override fun drawFigure(figure: GLLine, vertexPosition: Int, vertexCount: Int) {
        GLES20.glUniform4fv(lineColorLocation, 1, getColor(figure.color).glColorVector, 0)
        GLES20.glDrawArrays(GLES20.GL_TRIANGLES, vertexPosition, vertexCount)
    }

    override fun initAdditionalParams() {
        lineColorLocation = GLES20.glGetUniformLocation(program, "vColor")
    }

    override fun getNewFloatBufferFromFigures(figures: List<GLLine>): FloatBuffer {
        // Sums the vertex counts without sorting. An empty list gives 0 and a zero-capacity
        // buffer.
        val totalVertexCount = figures.fold(0) { sum, line ->
            sum + line.lineVertices.size / config.coordsPerVertex
        }

        return ByteBuffer.allocateDirect(totalVertexCount * config.vertexStride)
                .order(ByteOrder.nativeOrder()).asFloatBuffer().also { floatBuffer ->
            figures.forEach {
                floatBuffer.put(it.lineVertices)
            }
        }
    }

    private fun getColor(color: Int): GLColor {
        // On a cache miss, stores the new GLColor before returning it, so each color int is
        // converted only once.
        return colorsCache[color] ?: GLColor(color).also {
            colorsCache.put(color, it)
        }
    }
}
