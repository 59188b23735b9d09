/*
 * Base for heading sources that smooths each angle from the subclass's getAngle before emitting it
 * as a SensorRotationEvent. A reading with no angle produces no event.
 */
package com.galrivo.android.location.modules.sensors.control.items.direction

import com.galrivo.android.location.modules.sensors.control.RotationSensorControl
import com.galrivo.android.location.modules.sensors.events.SensorRotationEvent

import kotlin.math.cos
import kotlin.math.sin

internal abstract class SmoothRotationSensorControl(vararg sensors: Int) : RotationSensorControl(*sensors) {

    companion object {
        const val SMOOTHING_FACTOR = 0.05f
    }

    override val checkSensorStability = false

    /**
     * Running sine and cosine of the heading; smoothing these rather than degrees avoids a jump at
     * 0/360.
     */
    private var lastSin: Double? = null
    private var lastCos: Double? = null

    abstract fun getAngle(sensorType: Int, values: FloatArray, dt: Long, currentTimestamp: Long): Float?

    override fun processSensorData(sensorType: Int, values: FloatArray, dt: Long, currentTimestamp: Long): SensorRotationEvent? {
        var angle = getAngle(sensorType, values, dt, currentTimestamp)

        if (angle != null) {
            val angleRad = Math.toRadians(angle.toDouble())

            if (lastSin != null && lastCos != null) {
                // The previous value weighs 0.05 and the new reading 0.95; e.g. previous 350 and
                // new 10 give sin 0.156 and cos 0.985, about 9 degrees, where averaging degrees
                // would give 27.
                lastSin = SMOOTHING_FACTOR * lastSin!! + (1 - SMOOTHING_FACTOR) * sin(angleRad)
                lastCos = SMOOTHING_FACTOR * lastCos!! + (1 - SMOOTHING_FACTOR) * cos(angleRad)
            } else {
                // The first angle seeds the state without smoothing.
                lastSin = Math.sin(angleRad)
                lastCos = Math.cos(angleRad)
            }

            angle = (Math.toDegrees(Math.atan2(lastSin!!, lastCos!!)) + 360).toFloat() % 360f
            return SensorRotationEvent(direction = angle, rawValues = values, dt = dt, currentTimestamp = currentTimestamp)
        }

        return null
    }

    override fun calibrateCompass(initialDirection: Float) {
        // nothing to do here
    }

}
