package com.galrivo.android.map.modules.view.gl.layers.items

import com.galrivo.android.map.renderer.programs.GLProgram
import com.galrivo.android.map.surface.GLRendererSurfaceView

/**
 * Base for a map layer whose GL programs share one priority range. onInit runs first, then
 * textures load; onDestroy releases the programs.
 */
abstract class Layer {
    abstract val programs: List<GLProgram<*>>

    /**
     * The provided [minProgramPriority] & [maxProgramPriority] can be used to set the programs' priority.
     */
    abstract fun onInit(minProgramPriority: Float, maxProgramPriority: Float)

    /**
     * Must initialize programs' textures.
     */
    open fun onLoadTextures(surfaceView: GLRendererSurfaceView) {
    }

    /**
     * Must destroy [programs].
     */
    open fun onDestroy(surfaceView: GLRendererSurfaceView) {
    }

    open fun onInvalidate() {
    }
}
