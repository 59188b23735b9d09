/*
 * Draws textured triangle figures with one texture. setTexture deletes any previous texture and
 * uploads a bitmap, and getNewFloatBufferFromFigures packs every figure's interleaved vertex data
 * into one direct buffer. drawFrameInternal binds the texture to unit 0 and points the
 * texture-coordinate attribute into that buffer before the base class draws, and it draws nothing
 * until a texture is set.
 */
package com.galrivo.android.map.renderer.programs.texture

import android.content.Context
import android.graphics.Bitmap
import android.opengl.GLES20
import com.galrivo.android.common.CommonFactory
import com.galrivo.android.map.modules.view.gl.controller.GLMapViewController
import com.galrivo.android.map.renderer.camera.GLCamera
import com.galrivo.android.map.renderer.figures.icon.GLIcon
import com.galrivo.android.map.renderer.programs.GLProgram
import com.galrivo.android.map.renderer.programs.GLProgramModifable
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.nio.FloatBuffer
import java.util.concurrent.atomic.AtomicBoolean

abstract class GLTextureProgram<FigureType : GLIcon> internal constructor(
        mapViewController: GLMapViewController,
        config: GLProgram.Config
) : GLProgramModifable<FigureType>(mapViewController, config) {

    private companion object {
        private val NO_TEXTURE = -1
    }

    private var textureCoord: Int = 0
    private var textureLocation: Int = 0
    private var verticesCount: Int = 0

    private val context: Context = CommonFactory.getInstance().context
    /**
     * False while no texture exists, including during the delete and upload in setTexture, and
     * GLTextProgram reads it to decide whether an upload is needed.
     */
    protected val isTextureBound = AtomicBoolean(false)

    private var textureId = NO_TEXTURE

    fun setTexture(bitmap: Bitmap): GLTextureProgram<*> {
        // first bitmap must clear any texture which was bound previously
        clearTexture()

        // upload bitmap as a new texture
        textureId = textureHelper.loadTexture(bitmap)

        isTextureBound.set(true)
        return this
    }

    override fun initAdditionalParams() {
        textureCoord = GLES20.glGetAttribLocation(program, "aTexCoord")
        textureLocation = GLES20.glGetUniformLocation(program, "sTexture")
    }

    override fun getVertexCountForFigure(figureType: FigureType): Int {
        return figureType.verticesCount
    }

    override fun drawFrameInternal(camera: GLCamera, cameraMatrix: FloatArray, floatBuffer: FloatBuffer) {
        if (isTextureBound.get()) {
            // Bind texture atlas bitmap to shader
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0)
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId)
            // sampler reads from texture unit 0
            GLES20.glUniform1i(textureLocation, 0)

            // Enable aTexCoord input into shader
            GLES20.glEnableVertexAttribArray(textureCoord)
            // An empty figure list yields a zero-capacity buffer, where moving the position past
            // the limit would throw IllegalArgumentException.
            if (floatBuffer.capacity() > 0) {
                // texture coordinates follow the position coordinates of each vertex
                floatBuffer.position(GLIcon.COORDS_PER_VERTEX)
                // The position counts floats, so reading starts after the first vertex's position
                // floats, and the byte stride steps to each next vertex.
                GLES20.glVertexAttribPointer(textureCoord, GLIcon.COORDS_PER_TEXTURE_POINT,
                        GLES20.GL_FLOAT, false, config.vertexStride, floatBuffer)
            }

            super.drawFrameInternal(camera, cameraMatrix, floatBuffer)

            // Disable aTexCoord input into shader
            GLES20.glDisableVertexAttribArray(textureCoord)
        }
    }

    override fun getNewFloatBufferFromFigures(figures: List<FigureType>): FloatBuffer {
        // The sum counts vertices and vertexStride is bytes per vertex, so two figures of 6
        // vertices with a 20-byte stride reserve 240 bytes.
        val figuresNewVerticesCount = figures.fold(0) { acc, figure -> acc + figure.verticesCount }
        verticesCount = figuresNewVerticesCount
        // reserve [vertices * vertex stride]
        val vbb = ByteBuffer.allocateDirect(verticesCount * config.vertexStride)
        // Native order lets GL read the floats as the platform stores them.
        vbb.order(ByteOrder.nativeOrder())

        val floatBuffer = vbb.asFloatBuffer()
        for (figure in figures) {
            floatBuffer.put(figure.vertices)
        }
        return floatBuffer
    }

    /**
     * Deletes the currently bound texture, if any.
     */
    private fun clearTexture() {
        // compareAndSet clears the flag only once, so a texture is deleted at most once and
        // drawing stops before the new upload.
        if (isTextureBound.compareAndSet(true, false)) {
            if (textureId != NO_TEXTURE) {
                GLES20.glDeleteTextures(1, intArrayOf(textureId), 0)
                textureId = NO_TEXTURE
            }
        }
    }

    override fun drawFigure(figure: FigureType, vertexPosition: Int, vertexCount: Int) {
        // Each figure's slice of the shared buffer is drawn as separate triangles.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLES, vertexPosition, vertexCount)
    }

}
