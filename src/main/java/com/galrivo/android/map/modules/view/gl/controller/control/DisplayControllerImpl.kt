/*
 * Works on one map view through its GL controller: the renderer's camera and the coordinates
 * translator for conversions, and the layers and surface for redraws.
 */
package com.galrivo.android.map.modules.view.gl.controller.control

import android.graphics.Bitmap
import android.graphics.PointF
import android.view.View
import com.galrivo.android.common.sdk.listeners.generic.Action1
import com.galrivo.android.common.sdk.model.Coordinates
import com.galrivo.android.map.modules.view.gl.controller.GLMapViewController
import com.galrivo.android.map.sdk.view.MapView
import com.galrivo.android.map.sdk.view.camera.ScaleFactorType

/**
 * Converts between screen points and map coordinates through the camera, and redraws the map.
 */
class DisplayControllerImpl(private val controller: GLMapViewController) : MapView.DisplayController {

    /**
     * A getter, so the camera is read from the renderer anew on each use.
     */
    private val camera get() = controller.renderer.camera

    override fun bringToFront() {
        (controller.surfaceView as View).bringToFront()
    }

    /**
     * Layers are marked first and a frame is requested after, so the next draw follows the
     * invalidation.
     */
    override fun invalidate() {
        controller.layers.invalidate()
        controller.surfaceView.requestRender()
    }

    /**
     * The callback gets the next frame drawn.
     */
    override fun makeScreenshot(callback: Action1<Bitmap>) {
        // Setting the callback before requesting a render makes the requested frame the one that
        // is captured.
        controller.renderer.screenshotCallback = callback
        controller.surfaceView.requestRender()
    }

    /**
     * The inverse of [getCoordinates]: undoes the camera's translation, rotation and scale.
     */
    override fun getPoint(coordinates: Coordinates): PointF {
        // Example: worldMax (100, 200), rotated (10, 20), scale 2 and a pixel size of 0.5 give
        // ((100 − 20) / 0.5, (200 − 40) / 0.5) = (160, 320).
        val world = controller.coordinatesTranslator.coordinatesToWorld(coordinates)
        val rotated = camera.getRotatedPoint(world.x - camera.translation.x, world.y - camera.translation.y, -camera.rotationAngle)
        val scale = camera.getScaleFactor(ScaleFactorType.METRIC)
        // Throws IllegalStateException until the camera has its world maximum.
        val worldMax = camera.worldMax ?: throw IllegalStateException("World maximum dimensions are not set")
        val pixel = camera.getWorldDistanceFromScreen(1f, 1f)
        return PointF((worldMax.x - rotated.x * scale) / pixel.x, (worldMax.y - rotated.y * scale) / pixel.y)
    }

    override fun getCoordinates(x: Float, y: Float): Coordinates {
        val world = camera.getWorldPointFromScreen(x, y)
        return controller.coordinatesTranslator.worldToCoordinates(world.x, world.y)
    }
}
