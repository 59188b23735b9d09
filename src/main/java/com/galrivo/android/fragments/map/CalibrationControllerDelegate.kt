/*
 * Wraps a map calibration controller and forwards everything to it except completion, which also
 * records the resulting compass angle as the location SDK's start angle.
 */
package com.galrivo.android.fragments.map

import com.galrivo.android.common.extensions.delegated
import com.galrivo.android.location.sdk.GalrivoLocationSdk
import com.galrivo.android.map.sdk.view.MapView

class CalibrationControllerDelegate(val original: MapView.CalibrationController,
                                    val cameraController: MapView.CameraController) : MapView.CalibrationController by original {

    override fun complete(): Float {
        val compassAngle = original.complete()
        GalrivoLocationSdk.instance().setStartCompassAngle(compassAngle)
        return compassAngle
    }

    /**
     * Reads and writes pass straight through to the wrapped controller's property.
     */
    override var canAutoRotate: Boolean by original::canAutoRotate.delegated()
}
