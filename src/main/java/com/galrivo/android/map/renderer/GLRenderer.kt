/*
 * Base for the GL map renderer: it joins the controller's view config with the camera and program
 * loader taken from the map factory, and declares the layer, picking, view-reset and
 * surface-lifecycle operations that subclasses supply. Callers add GLProgram layers, and the GL
 * thread then drives drawing through the GLSurfaceView.Renderer callbacks.
 */
package com.galrivo.android.map.renderer

import android.graphics.Bitmap
import android.graphics.Point
import android.graphics.PointF
import android.opengl.GLSurfaceView

import com.galrivo.android.common.sdk.listeners.generic.Action1
import com.galrivo.android.map.MapFactory
import com.galrivo.android.map.config.MapViewConfigInterface
import com.galrivo.android.map.modules.view.gl.controller.GLMapViewController
import com.galrivo.android.map.renderer.camera.GLCamera
import com.galrivo.android.map.renderer.figures.GLFigure
import com.galrivo.android.map.renderer.programs.GLProgram
import com.galrivo.android.map.utils.program.ProgramLoader

abstract class GLRenderer(val controller: GLMapViewController) : GLSurfaceView.Renderer {

    /**
     * Read through the controller on every access, so it follows whatever config the controller
     * currently holds.
     */
    protected val mapViewConfig: MapViewConfigInterface get() = controller.mapViewConfig

    val camera: GLCamera = MapFactory.getInstance().camera
    val programLoader: ProgramLoader = MapFactory.getInstance().programLoader

    var onSurfaceChangedListener: Action1<in Point>? = null

    var screenshotCallback: Action1<in Bitmap>? = null

    /**
     * Vararg form that forwards to the list overload and returns this for chaining.
     */
    fun addLayers(vararg glPrograms: GLProgram<*>): GLRenderer {
        addLayers(glPrograms.toList())
        return this
    }

    abstract fun addLayers(glPrograms: List<GLProgram<*>>): GLRenderer
    abstract fun removeLayer(glProgram: GLProgram<*>?): GLRenderer
    abstract fun resetView(worldBounds: PointF)
    abstract fun isSurfaceDestroyed(): Boolean
    abstract fun <T : GLFigure> getObjectsAt(x: Float, y: Float, programs: List<GLProgram<*>>, figureType: Class<T>): List<T>
    abstract fun onSurfaceDestroyed()

}
