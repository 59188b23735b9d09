/*
 * Icon program whose texture is downloaded rather than bundled. loadRemoteTexture must be called
 * explicitly; constructing the program starts no request. Each image fetched from bitmapUrl
 * through ImagesApi on the shared cached executor is handed to the GL thread, set as the texture,
 * and followed by a render request. The subscription lives in a CompositeDisposable that onDestroy
 * disposes before the base teardown.
 */
package com.galrivo.android.map.modules.view.gl.program

import android.content.Context

import com.galrivo.android.common.CommonFactory
import com.galrivo.android.common.model.Image
import com.galrivo.android.common.modules.internal.network.api.ImagesApi
import com.galrivo.android.common.reactive.disposable.CompositeDisposable
import com.galrivo.android.map.modules.view.gl.controller.GLMapViewController
import com.galrivo.android.map.renderer.programs.texture.GLIconProgram

/**
 * Program for remote icons.
 *
 * @param mapViewController main map view controller
 * @param context of activity
 * @param bitmapUrl url of remote icon to load
 */
class GLIconRemoteProgram(mapViewController: GLMapViewController, val context: Context, val bitmapUrl: String) : GLIconProgram(mapViewController) {

    private val imagesApi: ImagesApi = CommonFactory.getInstance().imagesApi
    private val compositeDisposable = CompositeDisposable()

    /**
     * Method responsible for loading remote texture (with adding to composite disposable).
     */
    fun loadRemoteTexture() {
        imagesApi.getImage(bitmapUrl)
                .subscribeOn(CommonFactory.getInstance().cachedExecutor)
                .doOnNext {
                    passTextureToSurfaceView(it)
                }
                .retryOnInternetConnection(context)
                .subscribe()
                .addTo(compositeDisposable)
    }

    private fun passTextureToSurfaceView(image: Image) {
        val surfaceView = mapViewController.surfaceView
        // Images that arrive after the renderer reports a destroyed surface are dropped instead of
        // queued.
        if (!surfaceView.renderer.isSurfaceDestroyed()) {
            // queueEvent runs setTexture on the GL rendering thread, where GL calls must happen.
            // requestRender then asks for a frame that shows the new texture.
            surfaceView.queueEvent {
                setTexture(image.newBitmap)
                surfaceView.requestRender()
            }
        }
    }

    override fun onDestroy() {
        // Disposing first stops further image deliveries before the base class tears itself down.
        compositeDisposable.dispose()
        super.onDestroy()
    }
}
