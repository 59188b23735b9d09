/*
 * Defines the areas a proximity event covers, each testing whether coordinates fall inside; the
 * sealed class allows only a circle and a polygon.
 */
package com.galrivo.android.common.sdk.model.proximity

import com.galrivo.android.common.model.map.elements.IndoorPolygon
import com.galrivo.android.common.sdk.model.Coordinates

sealed class GalrivoProximityEventShape {

    abstract fun contains(coordinates: Coordinates): Boolean

    class Circle(val center: Coordinates, val radiusMeters: Double) : GalrivoProximityEventShape() {

        override fun contains(coordinates: Coordinates): Boolean {
            // A distance equal to radiusMeters counts as inside.
            return center.getDistanceTo(coordinates) <= radiusMeters
        }
    }

    class Polygon(coordinatesList: List<Coordinates>) : GalrivoProximityEventShape() {

        /**
         * Built once at construction and reused by every contains call.
         */
        private val figure: IndoorPolygon = IndoorPolygon(coordinatesList)

        override fun contains(coordinates: Coordinates): Boolean {
            return figure.contains(coordinates)
        }
    }
}
