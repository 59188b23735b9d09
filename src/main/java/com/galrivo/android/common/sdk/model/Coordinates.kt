package com.galrivo.android.common.sdk.model

import java.io.Serializable
import kotlin.math.PI
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.sin
import kotlin.math.sqrt

/**
 * Represents a position in latitude, longitude coordinate system.
 *
 * @property latitude Latitude in degrees, positive for the northern hemisphere, negative for the southern.
 * @property longitude Longitude in degrees, positive for the eastern hemisphere, negative for the western.
 */
data class Coordinates(
    val latitude: Double = 0.0,
    val longitude: Double = 0.0
) : Serializable {

    /**
     * Calculates distance between two [Coordinates] on map.
     *
     * @param another Second position.
     *
     * @return Distance in meters.
     */
    fun getDistanceTo(another: Coordinates): Double {
        // Degree difference times PI; the division by 180 below completes the radian conversion.
        val dLat = (another.latitude - this.latitude) * PI
        val dLon = (another.longitude - this.longitude) * PI
        val a = sin(dLat / 180 / 2) * sin(dLat / 180 / 2) +
                cos(this.latitude * PI / 180) * cos(another.latitude * PI / 180) *
                sin(dLon / 180 / 2) * sin(dLon / 180 / 2)
        // Haversine central angle in radians; c = pi for antipodal points.
        val c = 2 * atan2(sqrt(a), sqrt(1 - a))
        // Kilometers times 1000 gives meters; equatorial radius, so long distances read slightly
        // high.
        return RADIUS_OF_EARTH_KM * c * 1000
    }

    /**
     * Calculates angle from [Coordinates] to another [Coordinates].
     *
     * @param another Second position.
     *
     * @return Angle in degrees in range [-180..180].
     */
    fun getAngleTo(another: Coordinates): Float {
        val bearingLatitudeDifference: Double = another.latitude - this.latitude
        val bearingLongitudeDifference: Double = another.longitude - this.longitude
        // Longitude difference is scaled by cos(latitude) so east-west degrees shrink toward the
        // poles; equal points give atan2(0, 0) = 0.
        val angleInRadians = atan2(
            bearingLongitudeDifference * cos(Math.toRadians(this.latitude)),
            bearingLatitudeDifference)
        // atan2 yields (-pi, pi], so degrees fall in (-180, 180]: 0 is north, 90 east.
        return angleInRadians.toFloat().toDegrees()
    }

    companion object {
        /**
         * Stored as Float, so the multiplication widens it to Double with Float rounding.
         */
        private const val RADIUS_OF_EARTH_KM = 6378.137f
    }
}
