/*
 * Generates one texture name, binds it, sets filtering and uploads the bitmap as mip level 0; the
 * texture is left bound to GL_TEXTURE_2D.
 */
package com.galrivo.android.map.utils.texture

import android.graphics.Bitmap
import android.opengl.GLES20
import android.opengl.GLUtils

/**
 * Uploads bitmaps as GL textures on the calling thread, which must hold the GL context.
 */
class TextureHelper {

    /**
     * Returns the new texture's id, or 0 when GL gives none.
     */
    fun loadTexture(bitmap: Bitmap): Int {
        val textureIds = IntArray(1)
        GLES20.glGenTextures(1, textureIds, 0)
        if (textureIds[0] == 0) {
            return 0
        }
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureIds[0])
        // The default min filter needs mipmaps, and without them this single-level texture would
        // be incomplete and would not sample.
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR)
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR)
        GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0)
        return textureIds[0]
    }
}
