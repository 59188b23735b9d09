/*
 * Runs a calibration session. start marks it active and centers the camera on the last known
 * position. complete ends it and returns the camera rotation negated. discard ends it with no
 * result.
 */
package com.galrivo.android.map.modules.view.gl.controller.control

import com.galrivo.android.map.modules.view.gl.controller.GLMapViewController
import com.galrivo.android.map.sdk.view.MapView
import java.util.concurrent.atomic.AtomicBoolean

class CalibrationControllerImpl(
    val controller: GLMapViewController
) : MapView.CalibrationController {

    override var canAutoRotate = true

    private val active = AtomicBoolean(false)

    override fun start() {
        canAutoRotate = true
        active.set(true)

        val lastKnownPosition = controller.lastKnownPosition

        // set camera position to last known position
        if (lastKnownPosition != null && controller.isOnCurrentMap(lastKnownPosition)) {
            controller.camera.position = lastKnownPosition.coordinates
        }
    }

    override fun complete(): Float {
        // The sign is flipped, so a camera rotation of 30 is returned as -30. The value is read
        // before the flag is cleared, and canAutoRotate keeps the value start set.
        val rotation = -controller.camera.rotation
        active.set(false)
        return rotation
    }

    override fun discard() {
        active.set(false)
    }

    override val isActive: Boolean
        get() = active.get()
}
