/*
 * Interface for a map position with an integer uncertainty that can convert itself to an Android
 * Location; GALRIVO_PROVIDER is a compile-time provider name constant.
 */
package com.galrivo.android.common.sdk.model

import android.location.Location

/**
 * A position on a map of a building; uncertainty grows with the distance the position may be off.
 */
interface GalrivoPosition {
    val coordinates: Coordinates
    val buildingUuid: String
    val mapUuid: String
    val uncertainty: Int

    fun toLocation(): Location

    companion object {
        const val GALRIVO_PROVIDER = "galrivo"
    }
}
