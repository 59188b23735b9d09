/*
 * Feeds position and heading updates into a GLMapViewController. Each update is first stored on
 * the controller as lastKnownPosition or lastHeading. The position layer draws it only when a map
 * is loaded and the position lies on it; otherwise both markers are cleared. Position updates may
 * start loading the position's map and always end by notifying navigation.
 */
package com.galrivo.android.map.modules.view.gl.controller.control

import com.galrivo.android.common.model.position.Position
import com.galrivo.android.common.sdk.model.Coordinates
import com.galrivo.android.common.sdk.model.GalrivoPosition
import com.galrivo.android.map.modules.view.gl.controller.GLMapViewController
import com.galrivo.android.map.sdk.view.MapView

internal class PositionControllerImpl(private val controller: GLMapViewController) : MapView.PositionController {
    override fun setPosition(buildingUuid: String, mapUuid: String, coordinates: Coordinates, autoLoadOnMapChange: Boolean) {
        // Goes to the interface's default implementation, not to the private helpers below.
        super.setPosition(buildingUuid, mapUuid, coordinates, autoLoadOnMapChange)
    }

    override fun setHeading(angle: Float) {
        // During calibration the saved heading is read back from the camera. For example, angle 30
        // with auto-rotate sets rotation to -30 and saves 30. Without auto-rotate, the saved
        // heading is the current camera heading and the given angle is ignored.
        if (controller.calibration.isActive) {
            if (controller.calibration.canAutoRotate) {
                controller.camera.rotation = -angle
            }

            saveHeading(controller, -controller.camera.rotation)
        } else {
            saveHeading(controller, angle)
        }
    }

    private fun saveHeading(viewController: GLMapViewController, angle: Float) {
        viewController.lastHeading = angle

        // With no known position nothing is drawn; a position off the loaded map clears both
        // markers.
        viewController.lastKnownPosition?.let {
            if (viewController.isMapLoaded() && viewController.isOnCurrentMap(it)) {
                viewController.layers.positionLayer.renderHeading(it, angle)
            } else {
                clearPosition(viewController)
            }
        }
    }

    override fun setPosition(buildingUuid: String, mapUuid: String, latitude: Double, longitude: Double, autoLoadOnMapChange: Boolean) {
        setPosition(controller, Position(buildingUuid, mapUuid, latitude, longitude, 0), autoLoadOnMapChange)

        updateNavigation()
    }

    override fun setPosition(position: GalrivoPosition, autoLoadOnMapChange: Boolean) {
        setPosition(controller, Position(position), autoLoadOnMapChange)

        updateNavigation()
    }

    private fun updateNavigation() {
        controller.navigation.onPositionUpdate()
    }

    override fun clearPosition() {
        clearPosition(controller)
    }

    private fun setPosition(viewController: GLMapViewController, position: Position, autoLoadOnMapChange: Boolean) {
        viewController.lastKnownPosition = position

        // A position on another map loads that map if auto-load is allowed and no load is running.
        // Otherwise, once a map is loaded, the marker is drawn and the stored heading re-applied,
        // or the markers are cleared when off map.
        if (!viewController.isOnCurrentMap(position) && autoLoadOnMapChange && !viewController.isMapLoading()) {
            viewController.loadMapForPosition(position)
        } else if (viewController.isMapLoaded()) {
            if (viewController.isOnCurrentMap(position)) {
                viewController.layers.positionLayer.renderPosition(position)

                viewController.lastHeading?.let {
                    viewController.position.setHeading(it.toFloat())
                }

                if (viewController.calibration.isActive) {
                    viewController.camera.position = position.coordinates
                }
            } else {
                clearPosition(viewController)
            }
        }
    }

    private fun clearPosition(viewController: GLMapViewController) {
        viewController.layers.positionLayer.renderPosition(null)
        viewController.layers.positionLayer.renderHeading(null, 0f)
    }
}
