/*
 * Keeps the map camera on the user's position and, until the user rotates the map, turns the
 * camera against each compass heading. The first rotate gesture sets a shared flag that stops
 * compass-driven rotation. The map's current rotation, negated, is then passed to the location SDK
 * as the start compass angle. The position marker's heading is set to the negated camera rotation
 * at creation, on each heading and on each rotate, so marker and map agree.
 */
package com.galrivo.android.fragments.sdk.map

import android.content.Context
import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.View
import com.galrivo.android.common.sdk.listeners.generic.Action0
import com.galrivo.android.common.sdk.model.GalrivoPosition
import com.galrivo.android.location.sdk.GalrivoLocationSdk
import java.io.Serializable
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Map fragment used for compass calibration: the map follows the compass heading until the user
 * rotates it, and the user's rotation sets the start compass angle.
 */
class GalrivoCalibrationCompassFragment : GalrivoMapFragment() {

    /**
     * Set only by the rotate listener and never reset here; once true, headings no longer rotate
     * the camera.
     */
    private val mapRotatedByUser = AtomicBoolean(false)

    override fun onPositionChanged(position: GalrivoPosition, reloadMapOnPositionChange: Boolean) {
        super.onPositionChanged(position, reloadMapOnPositionChange)
        mapViewDelegate?.camera?.position = position.coordinates
    }

    override fun onHeadingChanged(angle: Float) {
        mapViewDelegate?.let {
            if (!mapRotatedByUser.get()) {
                // Heading 90 gives camera rotation -90; the next line then sets the marker heading
                // back to 90.
                mapViewDelegate?.camera?.rotation = -angle
            }
            // Runs whether or not the user has rotated, so after a rotate the marker follows the
            // camera, not the compass.
            it.position.setHeading(-it.camera.rotation)
        }
    }

    override fun getDefaultConfig(): Config {
        return Config(false, true, true, true)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        mapViewDelegate?.let { delegate ->
            delegate.touch.onRotateListener = Action0 {
                mapRotatedByUser.set(true)
                val currentMapRotation = delegate.camera.rotation

                // A map rotated to 30 gives a start compass angle of -30, the same value given to
                // the marker.
                GalrivoLocationSdk.instance().setStartCompassAngle(-currentMapRotation)
                delegate.position.setHeading(-currentMapRotation)
            }

            // Aligns the marker with the camera before any compass reading arrives.
            delegate.position.setHeading(-delegate.camera.rotation)

            delegate.touch.movementEnabled = false
        }
    }

    companion object {
        private const val CONFIG = "config"

        /**
         * Creates a new instance of calibration compass fragment.
         *
         * @param context default context
         * @param config  map fragment configurable options
         */
        @JvmStatic
        @JvmOverloads
        fun newInstance(context: Context, config: Config? = null): GalrivoCalibrationCompassFragment {
            // A null config yields a fragment with no argument bundle; otherwise the config is
            // stored under CONFIG.
            return if (config != null) {
                val args = Bundle()
                args.putSerializable(CONFIG, config as Serializable)
                Fragment.instantiate(context, GalrivoCalibrationCompassFragment::class.java.name, args) as GalrivoCalibrationCompassFragment
            } else {
                Fragment.instantiate(context, GalrivoCalibrationCompassFragment::class.java.name) as GalrivoCalibrationCompassFragment
            }
        }
    }
}
