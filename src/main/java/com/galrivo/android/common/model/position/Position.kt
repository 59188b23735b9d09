/*
 * Serializable position within a building and map, implementing GalrivoPosition with an
 * uncertainty that defaults to 0. It can be built from raw latitude and longitude or copied from
 * another GalrivoPosition, and converts to an Android Location.
 */
package com.galrivo.android.common.model.position

import android.location.Location

import com.galrivo.android.common.sdk.model.Coordinates
import com.galrivo.android.common.sdk.model.GalrivoPosition

import java.io.Serializable

data class Position constructor(
    override val coordinates: Coordinates,
    override val buildingUuid: String,
    override val mapUuid: String,
    override val uncertainty: Int = 0
) : GalrivoPosition, Serializable {

    /**
     * Parameters run building, map, then latitude and longitude, unlike the primary constructor,
     * which takes Coordinates first.
     */
    constructor(
        buildingUuid: String,
        mapUuid: String,
        latitude: Double,
        longitude: Double,
        uncertainty: Int = 0
    ) : this(Coordinates(latitude, longitude), buildingUuid, mapUuid, uncertainty)

    /**
     * Copies the four interface values, turning any GalrivoPosition into this serializable data
     * class.
     */
    constructor(galrivoPosition: GalrivoPosition) : this(
        galrivoPosition.coordinates,
        galrivoPosition.buildingUuid,
        galrivoPosition.mapUuid,
        galrivoPosition.uncertainty
    )

    /**
     * Only latitude and longitude are copied; uncertainty, building and map are not carried into
     * the Location.
     */
    override fun toLocation(): Location {
        val location = Location(GalrivoPosition.GALRIVO_PROVIDER)
        location.latitude = coordinates.latitude
        location.longitude = coordinates.longitude
        return location
    }
}
