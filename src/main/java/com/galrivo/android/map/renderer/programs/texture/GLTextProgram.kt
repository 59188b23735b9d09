package com.galrivo.android.map.renderer.programs.texture

import android.opengl.GLES20
import com.galrivo.android.map.MapFactory
import com.galrivo.android.map.R
import com.galrivo.android.map.modules.view.gl.controller.GLMapViewController
import com.galrivo.android.map.renderer.camera.GLCamera
import com.galrivo.android.map.renderer.figures.icon.GLIcon
import com.galrivo.android.map.renderer.figures.icon.GLText
import com.galrivo.android.map.renderer.model.GLColor
import com.galrivo.android.map.renderer.programs.GLProgram
import com.galrivo.android.map.renderer.sprite.TextSpriteCollection
import java.nio.FloatBuffer

/**
 * GLTextProgram is rendering [GLText] instances.
 * Internally it uses [GLTextureProgram] to render text covered by SpriteSheet, aka TextureSheet.
 *
 * @see [GLText], [TextSpriteCollection]
 */
class GLTextProgram<T : GLText>(
        mapViewController: GLMapViewController
) : GLTextureProgram<T>(
        mapViewController,
        GLProgram.Config(
                GLIcon.COORDS_PER_VERTEX,
                GLIcon.STRIDE,
                R.raw.text_vertex_shader,
                R.raw.text_fragment_shader,
                GLCamera.Transformation.ALL
        )
) {

    private var colorLocation: Int = 0
    lateinit var textSpriteCollection: TextSpriteCollection

    override fun initAdditionalParams() {
        super.initAdditionalParams()
        // color for text will be changed every draw call
        colorLocation = GLES20.glGetUniformLocation(program, "vColor")
    }

    fun loadTextSpritesTexture() {
        // set new bitmap to a texture, which textureHelper will upload to GPU
        setTexture(textSpriteCollection.renderBitmap())

        // if some texts are currently drawn at a period of update of texture bitmap
        if (!figuresBuffer.isEmpty()) {
            // their vertices have to be regenerated for the new texture
            regenerateVertices(figuresBuffer.figures)
        }
    }

    override fun injectDependencies() {
        super.injectDependencies()
        // to initialize properly [textSpriteCollection] for later use
        textSpriteCollection = MapFactory.getInstance().getTextSpriteCollection(mapViewController.mapViewConfig)
    }

    override fun drawFigure(figure: T, vertexPosition: Int, vertexCount: Int) {
        // color is always passed into fragment shader to decide a color of a text
        GLES20.glUniform4fv(colorLocation, 1, GLColor(figure.color).glColorVector, 0)

        super.drawFigure(figure, vertexPosition, vertexCount)
    }

    /**
     * Registering every text first may grow the atlas; the texture and all vertices must then
     * match the new atlas before the buffer is built.
     */
    override fun getNewFloatBufferFromFigures(figures: List<T>): FloatBuffer {
        // check on figures if atlas has been changed since last draw call
        var isDirty = false
        for (text in figures) {
            // Uses non-short-circuit or so that every text is registered, not just those up to the
            // first dirty one.
            isDirty = isDirty or textSpriteCollection.registerAndCheckIsDirty(text.text)
        }
        // texture has to be set if it is not bound yet or if the atlas has changed
        if (!isTextureBound.get() || isDirty) {
            // build atlas just before [textureHelper] will bind [textSpriteCollection] to GPU
            setTexture(textSpriteCollection.renderBitmap())
        }
        // regenerate every text vertices - values of polygon and UV can be changed if sprite collection was changed
        regenerateVertices(figures)
        // Must run after regeneration, because the parent reads each figure's vertices into the
        // buffer.
        return super.getNewFloatBufferFromFigures(figures)
    }

    private fun regenerateVertices(figures: List<T>) {
        for (text in figures) {
            text.regenerateForSpriteCollection(textSpriteCollection)
        }
    }

}
