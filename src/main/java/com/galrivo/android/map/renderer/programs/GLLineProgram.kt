/*
 * Draws many lines as filled triangles from one shared vertex buffer, with one draw call per
 * color. getNewFloatBufferFromFigures sorts the figures by color, packs all their vertices into a
 * single native-order buffer and records each run of same-colored vertices as a ColorChangeGroup.
 * drawFrameInternal applies the camera matrix, then for each group sets the vColor uniform located
 * by initAdditionalParams and draws that group's vertex range. The groups and the buffer come from
 * the same call, because the group ranges are vertex indices into that buffer.
 */
package com.galrivo.android.map.renderer.programs

import android.opengl.GLES20
import com.galrivo.android.map.R
import com.galrivo.android.map.modules.view.gl.controller.GLMapViewController
import com.galrivo.android.map.renderer.camera.GLCamera
import com.galrivo.android.map.renderer.figures.GLLine
import com.galrivo.android.map.renderer.model.GLColor
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.nio.FloatBuffer
import java.util.Collections

internal class GLLineProgram(mapViewController: GLMapViewController) : GLProgram<GLLine>(
        mapViewController,
        Config(
                coordsPerVertex = GLLine.COORDS_PER_VERTEX,
                vertexStride = GLLine.BYTES_PER_FLOAT * GLLine.COORDS_PER_VERTEX,
                vertexShaderRes = R.raw.polygon_vertex_shader,
                fragmentShaderRes = R.raw.polygon_fragment_shader,
                allowedCameraTransformations = GLCamera.Transformation.ALL)
) {

    private var lineColorLocation: Int = 0
    /**
     * Null until the first buffer is built, and then drawFrameInternal draws nothing. It is
     * replaced as a whole each time a new buffer is made.
     */
    private var colorChangeGroups : List<ColorChangeGroup>? = null

    override fun initAdditionalParams() {
        lineColorLocation = GLES20.glGetUniformLocation(program, "vColor")
    }

    override fun drawFrameInternal(camera: GLCamera, cameraMatrix: FloatArray, floatBuffer: FloatBuffer) {
        applyCameraMatrix(cameraMatrix)
        colorChangeGroups?.forEach { colorChangeGroup ->
            GLES20.glUniform4fv(lineColorLocation, 1, colorChangeGroup.glColor.glColorVector, 0)
            GLES20.glDrawArrays(GLES20.GL_TRIANGLES, colorChangeGroup.firstVertexPosition, colorChangeGroup.length)
        }
    }

    override fun getNewFloatBufferFromFigures(figures: List<GLLine>): FloatBuffer {
        val colorChangeGroups = ArrayList<ColorChangeGroup>()
        var totalVertexCount = 0
        if (figures.isNotEmpty()) {
            // Sorts the caller's list in place, so the fill loop below writes vertices in the same
            // color order the groups describe. An unmodifiable list makes this throw.
            Collections.sort(figures, GLLineColorComparator())
            var currentColorChangeGroup = ColorChangeGroup(GLColor(figures[0].color), 0)
            totalVertexCount += figures[0].lineVertices.size / config.coordsPerVertex

            for (i in 1..figures.size - 1) {
                val prevLine = figures[i - 1]
                val nextLine = figures[i]
                // A group closes only when the color differs from the previous line. For example,
                // sorted colors A, A, B with 6, 3 and 9 vertices give group A from 0 to 9 and
                // group B from 9 to 18, for a total of 18.
                if (nextLine.color != prevLine.color) {
                    currentColorChangeGroup.lastVertexPosition = totalVertexCount
                    colorChangeGroups.add(currentColorChangeGroup)
                    currentColorChangeGroup = ColorChangeGroup(GLColor(nextLine.color), totalVertexCount)
                }

                totalVertexCount += nextLine.lineVertices.size / config.coordsPerVertex
            }

            currentColorChangeGroup.lastVertexPosition = totalVertexCount
            colorChangeGroups.add(currentColorChangeGroup)
        }

        // Each line's float count must be a multiple of coordsPerVertex. Otherwise the truncating
        // division undercounts the vertices and put overflows the buffer.
        return ByteBuffer.allocateDirect(totalVertexCount * config.vertexStride).order(ByteOrder.nativeOrder()).asFloatBuffer().also { floatBuffer ->
            figures.forEach {
                floatBuffer.put(it.lineVertices)
            }
        }.also { this.colorChangeGroups = colorChangeGroups }
    }

    /**
     * Orders lines by ascending color int, so that equal colors end up next to each other.
     */
    class GLLineColorComparator : Comparator<GLLine> {
        override fun compare(o1: GLLine, o2: GLLine): Int {
            return when {
                o1.color == o2.color -> 0
                o1.color >= o2.color -> 1
                else -> -1
            }
        }
    }
}
