/*
 * Implementations decide where the texture comes from each time loadTexture is called.
 */
package com.galrivo.android.map.modules.view.gl.layers.items.labels

import com.galrivo.android.map.renderer.programs.texture.GLIconProgram

/**
 * An icon program with the source of its texture, so the texture can be loaded again.
 */
interface LoadableTexture {
    val program: GLIconProgram

    fun loadTexture()
}
