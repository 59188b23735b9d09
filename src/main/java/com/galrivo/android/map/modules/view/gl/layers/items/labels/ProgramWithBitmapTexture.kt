/*
 * Pairs an icon program with its bitmap texture so the texture can be reloaded. loadTexture gets a
 * new bitmap, uploads it, then recycles it.
 */
package com.galrivo.android.map.modules.view.gl.layers.items.labels

import com.galrivo.android.map.renderer.programs.texture.GLIconProgram
import com.galrivo.android.map.sdk.view.drawable.textures.BitmapTexture

internal class ProgramWithBitmapTexture(
    override val program: GLIconProgram,
    private val texture: BitmapTexture,
) : LoadableTexture {

    override fun loadTexture() {
        val bitmap = texture.newBitmap
        program.setTexture(bitmap)
        bitmap.recycle()
    }

}
