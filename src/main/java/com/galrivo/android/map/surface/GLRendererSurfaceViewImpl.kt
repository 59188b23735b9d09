/*
 * The map's GL surface. Where the device offers OpenGL ES 2.0 it is a plain GLSurfaceView that
 * renders on demand. Where it doesn't (a machine without a GL context, such as Robolectric), it
 * runs as a stand-in for the GL thread: queued events run at once on the caller's thread, the
 * renderer's surface callbacks (which set up the layers and size the camera) are called when the
 * view gets its size, and a requested render draws a frame at once, with a GL10 and EGLConfig
 * that do nothing (the renderer does not use them); the GLES20 calls themselves are the
 * platform's.
 */
package com.galrivo.android.map.surface

import android.app.ActivityManager
import android.content.Context
import android.opengl.GLSurfaceView
import android.view.SurfaceHolder
import com.galrivo.android.common.sdk.listeners.generic.Action0
import com.galrivo.android.map.modules.view.gl.controller.GLMapViewController
import com.galrivo.android.map.renderer.GLRendererImpl
import java.lang.reflect.Proxy
import javax.microedition.khronos.egl.EGLConfig
import javax.microedition.khronos.opengles.GL10

class GLRendererSurfaceViewImpl(
    controller: GLMapViewController,
    context: Context,
    onSurfaceCreated: () -> Unit
) : GLSurfaceView(context), GLRendererSurfaceView {

    /**
     * Initialized before init runs, since Kotlin runs initializers in declaration order; the
     * renderer gets this view while the view is still being built.
     */
    override val renderer = GLRendererImpl(controller, Action0 { onSurfaceCreated() }, this)

    override val viewContext: Context
        get() = context

    /**
     * reqGlEsVersion keeps the major version in its high 16 bits, so 0x20000 is 2.0 and later
     * versions pass too. It sits above init, which reads it.
     */
    private val glAvailable = (context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager)
        .deviceConfigurationInfo.reqGlEsVersion >= 0x20000

    /**
     * Set only without GL, on the first nonzero size, and never cleared.
     */
    private var surfaceCreated = false

    init {
        if (glAvailable) {
            // GLSurfaceView needs the client version set before setRenderer and the render mode
            // set after it, hence this order.
            setEGLContextClientVersion(2)
            setRenderer(renderer)
            renderMode = RENDERMODE_WHEN_DIRTY
        }
    }

    override fun queueEvent(r: Runnable) {
        if (glAvailable) super.queueEvent(r) else r.run()
    }

    override fun requestRender() {
        // Without GL, a render requested before the first nonzero size is dropped, not kept for
        // later.
        if (glAvailable) super.requestRender() else if (surfaceCreated) renderer.onDrawFrame(NO_GL)
    }

    override fun surfaceCreated(holder: SurfaceHolder) {
        if (glAvailable) super.surfaceCreated(holder)
    }

    override fun surfaceChanged(holder: SurfaceHolder, format: Int, w: Int, h: Int) {
        if (glAvailable) super.surfaceChanged(holder, format, w, h)
    }

    override fun surfaceDestroyed(holder: SurfaceHolder) {
        if (glAvailable) super.surfaceDestroyed(holder)
        // Runs in both modes; with GL, it runs only after super has passed the surface loss to the
        // GL thread.
        renderer.onSurfaceDestroyed()
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // Sizes of 0 by 0, then 1080 by 1920, then 1920 by 1080 give one onSurfaceCreated call and
        // two onSurfaceChanged calls.
        if (!glAvailable && w > 0 && h > 0) {
            if (!surfaceCreated) {
                renderer.onSurfaceCreated(NO_GL, NO_EGL_CONFIG)
                surfaceCreated = true
            }
            renderer.onSurfaceChanged(NO_GL, w, h)
        }
    }

    private companion object {
        /**
         * Every method returns null, so a void call does nothing, but a GL10 call that returns a
         * primitive would throw on unboxing.
         */
        val NO_GL = Proxy.newProxyInstance(GL10::class.java.classLoader, arrayOf(GL10::class.java)) { _, _, _ -> null } as GL10
        val NO_EGL_CONFIG = object : EGLConfig() {}
    }
}
