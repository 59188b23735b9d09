/*
 * Lets map code reach the renderer and an Android Context, and ask for a redraw with
 * requestRender.
 */
package com.galrivo.android.map.surface

import android.content.Context
import com.galrivo.android.map.renderer.GLRenderer

/**
 * The view that the map is rendered into. Work on GL state goes through [queueEvent], which runs
 * it on the render thread.
 */
interface GLRendererSurfaceView {
    val renderer: GLRenderer
    val viewContext: Context

    fun queueEvent(r: Runnable)

    fun requestRender()
}
