/*
 * Exposes the renderer's camera to the map API. Rotation and scale pass straight through to it,
 * while position converts in both directions between geographic coordinates and the camera's world
 * translation using the controller's coordinates translator.
 */
package com.galrivo.android.map.modules.view.gl.controller.control

import com.galrivo.android.common.sdk.model.Coordinates
import com.galrivo.android.map.modules.view.gl.controller.GLMapViewController
import com.galrivo.android.map.sdk.view.MapView
import com.galrivo.android.map.sdk.view.camera.ScaleFactorType

/**
 * Allows to control camera.
 */
class CameraControllerImpl(
    private val controller: GLMapViewController
) : MapView.CameraController {

    override var rotation: Float
        get() = controller.renderer.camera.rotationAngle
        set(angle) {
            controller.renderer.camera.rotateTo(angle)
        }

    override fun setScale(scale: Float, scaleFactorType: ScaleFactorType) {
        controller.renderer.camera.scaleTo(scale, scaleFactorType)
    }

    override fun getScale(scaleFactorType: ScaleFactorType): Float {
        return controller.renderer.camera.getScaleFactor(scaleFactorType)
    }

    /**
     * This only changes the limit stored in the camera's scale config and does not rescale the
     * current view.
     */
    override fun setMaxScale(scale: Float) {
        controller.renderer.camera.scaleConfig.maxScale = scale
    }

    /**
     * The getter converts the camera's world x/y translation to coordinates, and the setter
     * converts coordinates to world x/y before moving the camera.
     */
    override var position: Coordinates
        get() {
            val translation = controller.renderer.camera.translation
            return controller.coordinatesTranslator.worldToCoordinates(translation.x, translation.y)
        }
        set(coordinates) {
            val position = controller.coordinatesTranslator.coordinatesToWorld(coordinates)
            controller.renderer.camera.setTranslation(position.x, position.y)
        }
}
