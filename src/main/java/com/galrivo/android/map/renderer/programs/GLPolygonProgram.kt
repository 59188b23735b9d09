/*
 * Draws filled polygons whose vertices are already triangulated, grouping them by color so each
 * color costs one uniform set and one draw call. Building a buffer sorts the polygons, lays out
 * their triangle vertices back to back and stores the color runs in colorChangeGroups. Drawing
 * walks those runs after the camera matrix is applied. polygonColorLocation must be set by
 * initAdditionalParams before any draw, because every run writes its color through it.
 */
package com.galrivo.android.map.renderer.programs

import android.opengl.GLES20
import com.galrivo.android.map.R
import com.galrivo.android.map.modules.view.gl.controller.GLMapViewController
import com.galrivo.android.map.renderer.camera.GLCamera
import com.galrivo.android.map.renderer.figures.GLPolygon
import com.galrivo.android.map.renderer.model.GLColor
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.nio.FloatBuffer
import java.util.Collections

internal class GLPolygonProgram(mapViewController: GLMapViewController) : GLProgram<GLPolygon>(
        mapViewController,
        Config(
                coordsPerVertex = GLPolygon.COORDS_PER_VERTEX,
                vertexStride = GLPolygon.BYTES_PER_FLOAT * GLPolygon.COORDS_PER_VERTEX,
                vertexShaderRes = R.raw.polygon_vertex_shader,
                fragmentShaderRes = R.raw.polygon_fragment_shader,
                allowedCameraTransformations = GLCamera.Transformation.ALL)
) {

    internal var polygonColorLocation: Int = 0
    /**
     * Stays null before the first buffer exists, and then no polygon is drawn.
     */
    internal var colorChangeGroups : List<ColorChangeGroup>? = null

    override fun initAdditionalParams() {
        polygonColorLocation = GLES20.glGetUniformLocation(program, "vColor")
    }

    override fun drawFrameInternal(camera: GLCamera, cameraMatrix: FloatArray, floatBuffer: FloatBuffer) {
        applyCameraMatrix(cameraMatrix)
        colorChangeGroups?.forEach { colorChangeGroup ->
            GLES20.glUniform4fv(polygonColorLocation, 1, colorChangeGroup.glColor.glColorVector, 0)
            GLES20.glDrawArrays(GLES20.GL_TRIANGLES, colorChangeGroup.firstVertexPosition, colorChangeGroup.length)
        }
    }

    override fun getNewFloatBufferFromFigures(figures: List<GLPolygon>): FloatBuffer {
        val colorChangeGroups = ArrayList<ColorChangeGroup>()
        var totalVertexCount : Int = 0
        if (!figures.isEmpty()) {
            // Mutates the passed list, and the later fill loop relies on that sorted order
            // matching the runs.
            Collections.sort(figures, GLPolygonColorComparator())
            var currentColorChangeGroup = ColorChangeGroup(GLColor(figures[0].color), 0)
            totalVertexCount += figures[0].triangulatedPolygonVertices.size / config.coordsPerVertex

            for (i in 1..(figures.size - 1)) {
                val prevPolygon = figures[i - 1]
                val nextPolygon = figures[i]
                // Neighbors with equal color share a run. For example, sorted colors A, B, B with
                // 3, 6 and 12 vertices give A from 0 to 3 and B from 3 to 21.
                if (nextPolygon.color != prevPolygon.color) {
                    currentColorChangeGroup.lastVertexPosition = totalVertexCount
                    colorChangeGroups.add(currentColorChangeGroup)
                    currentColorChangeGroup = ColorChangeGroup(GLColor(nextPolygon.color), totalVertexCount)
                }

                totalVertexCount += nextPolygon.triangulatedPolygonVertices.size / config.coordsPerVertex
            }

            // Closes the final run, which the loop never closes because no color change follows
            // it.
            currentColorChangeGroup.lastVertexPosition = totalVertexCount
            colorChangeGroups.add(currentColorChangeGroup)
        }

        // The size in bytes is the vertex count times the stride, which equals the total float
        // count times the bytes per float, so it fits only if each polygon's float count is a
        // multiple of coordsPerVertex.
        val floatBuffer : FloatBuffer = ByteBuffer.allocateDirect(totalVertexCount * config.vertexStride).order(ByteOrder.nativeOrder()).asFloatBuffer()
        for (polygon in figures) {
            floatBuffer.put(polygon.triangulatedPolygonVertices)
        }

        // Assigned only after the buffer is filled, so the runs stored always match the buffer
        // returned.
        this.colorChangeGroups = colorChangeGroups
        return floatBuffer
    }

    /**
     * Ascending by color int. It returns 0 only for equal colors.
     */
    class GLPolygonColorComparator : Comparator<GLPolygon> {
        override fun compare(o1: GLPolygon, o2: GLPolygon): Int {
            when {
                o1.color == o2.color -> return 0
                o1.color >= o2.color -> return 1
                else -> return -1
            }
        }
    }
}
