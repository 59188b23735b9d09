/*
 * Adapts a remote-texture program to LoadableTexture: every loadTexture call forwards to the
 * program's loadRemoteTexture, with no caching here.
 */
package com.galrivo.android.map.modules.view.gl.layers.items.labels

import com.galrivo.android.map.modules.view.gl.program.GLIconRemoteProgram

/**
 * The texture is downloaded again on each load.
 */
internal class ProgramWithRemoteTexure(override val program: GLIconRemoteProgram) : LoadableTexture {
    override fun loadTexture() = program.loadRemoteTexture()
}
