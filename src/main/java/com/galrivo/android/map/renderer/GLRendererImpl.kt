/*
 * Draws the GL map: each frame clears to the config's outdoor background colour, draws every
 * program layer in ascending priority through the shared camera, and may capture one screenshot.
 * Layers sit in a synchronized list that other threads can change while frames draw, and surface
 * callbacks keep a destroyed flag and resize the viewport and camera.
 */
package com.galrivo.android.map.renderer

import android.graphics.Bitmap
import android.graphics.Point
import android.graphics.PointF
import android.opengl.GLES20
import android.opengl.GLException
import android.view.View

import com.galrivo.android.common.sdk.listeners.generic.Action0
import com.galrivo.android.map.modules.view.gl.controller.GLMapViewController
import com.galrivo.android.map.renderer.figures.GLFigure
import com.galrivo.android.map.renderer.model.GLColor
import com.galrivo.android.map.renderer.programs.GLProgram

import java.nio.IntBuffer
import java.util.Collections
import java.util.Comparator
import java.util.LinkedList

import java.util.concurrent.atomic.AtomicBoolean

import javax.microedition.khronos.egl.EGLConfig
import javax.microedition.khronos.opengles.GL10

class GLRendererImpl constructor(
        controller: GLMapViewController,
        private var onSurfaceCreatedListener: Action0?,
        val mapView: View?
) : GLRenderer(controller) {

    private val programLayers: MutableList<GLProgram<*>> = Collections.synchronizedList(LinkedList<GLProgram<*>>())

    override fun onSurfaceCreated(unused: GL10, config: EGLConfig) {
        surfaceDestroyed.set(false)
        val bgColor = GLColor(mapViewConfig.mapOutdoorBackgroundColor)
        GLES20.glClearColor(bgColor.red, bgColor.green, bgColor.blue, bgColor.alpha)

        // MARK - aplha support!
        GLES20.glEnable(GLES20.GL_BLEND)
        // Premultiplied-alpha blending: the source colour is added as is and the destination is
        // scaled by one minus source alpha.
        GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA)


        onSurfaceCreatedListener?.onAction()
        // Cleared after the first call, so a later re-creation of the surface does not fire it
        // again.
        onSurfaceCreatedListener = null
    }

    override fun onDrawFrame(unused: GL10) {
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT)
        // Indexed reads with getOrNull tolerate layers removed from another thread mid-loop, where
        // an unsynchronized iterator could throw.
        for (i in programLayers.indices) programLayers.getOrNull(i)?.useAndDrawFrame(camera)
        // Read after drawing, so the capture holds this frame; a zero-sized view leaves the
        // request pending for a later frame, and the request is cleared even when capture returns
        // null.
        if (screenshotCallback != null && mapView != null && mapView.height != 0 && mapView.width != 0) {
            val bitmap = dumpMapToBitmap(mapView)
            if (bitmap != null) screenshotCallback?.onAction(bitmap)
            screenshotCallback = null
        }
    }

    override fun onSurfaceChanged(unused: GL10, width: Int, height: Int) {
        surfaceDestroyed.set(false)
        GLES20.glViewport(0, 0, width, height)
        camera.setScreenSize(Point(width, height))

        onSurfaceChangedListener?.onAction(Point(width, height))
        val worldSize = camera.worldBoundsSize
        // No reset happens while the camera has no world bounds.
        worldSize?.let { resetView(it) }

    }

    override fun onSurfaceDestroyed() {
        surfaceDestroyed.set(true)
        for (i in programLayers.indices) programLayers.getOrNull(i)?.onDestroy()
    }

    override fun addLayers(glPrograms: List<GLProgram<*>>): GLRendererImpl {
        this.programLayers.addAll(glPrograms)
        // Ascending priority, so lower values draw first and higher ones paint over them; the sort
        // is stable, keeping insertion order for equal priorities.
        Collections.sort(programLayers, ProgramPriorityComparator())
        return this
    }

    override fun removeLayer(glProgram: GLProgram<*>?): GLRendererImpl {
        glProgram?.run { programLayers.remove(this) }
        return this
    }

    override fun resetView(worldBounds: PointF) { camera.resetView(worldBounds) }

    override fun isSurfaceDestroyed() = surfaceDestroyed.get()

    override fun <T : GLFigure> getObjectsAt(x: Float, y: Float, programs: List<GLProgram<*>>, figureType: Class<T>): List<T> {
        val objectsList = mutableListOf<GLFigure>()
        for (l in programs) {
            objectsList.addAll(l.getFiguresAt<GLFigure>(x, y).filter { figureType.isInstance(it) })
        }
        // Holds because every element passed figureType.isInstance.
        @Suppress("UNCHECKED_CAST")
        return objectsList as List<T>
    }

    /**
     * Starts true until the first surface creation; it is atomic so other threads see writes made
     * on the GL thread.
     */
    private val surfaceDestroyed = AtomicBoolean(true)

    private fun dumpMapToBitmap(view: View): Bitmap? {
        val w = view.width
        val h = view.height
        val n = w * h
        val pixels = IntArray(n)
        val pixelsRev = IntArray(n)
        val ib = IntBuffer.wrap(pixels)
        ib.position(0)
        try {
            GLES20.glReadPixels(0, 0, w, h, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, ib)
            for (i in 0 until h) {
                val k = i * w
                // GL rows run bottom to top, so row i lands at h-i-1; with h=100, row 0 becomes
                // bitmap row 99.
                val pk = (h - i - 1) * w
                for (j in 0 until w) {
                    val v = pixels[k + j]
                    // Keeps alpha and green (mask 0xFF00FF00) and swaps bytes 0 and 2, turning
                    // GL's RGBA bytes read as a little-endian int into ARGB; 0xFF0000FF becomes
                    // 0xFFFF0000, opaque red.
                    pixelsRev[pk + j] = v and -0xff0100 or (v shl 16 and 0x00ff0000) or
                            (v shr 16 and 0xff)
                }
            }
        } catch (e: GLException) {
            return null
        }

        return Bitmap.createBitmap(pixelsRev, w, h, Bitmap.Config.ARGB_8888)
    }

    private class ProgramPriorityComparator : Comparator<GLProgram<*>> {
        override fun compare(o1: GLProgram<*>, o2: GLProgram<*>): Int {
            return when {
                o1.priority < o2.priority -> -1
                o1.priority > o2.priority -> 1
                else -> 0
            }
        }
    }

}
