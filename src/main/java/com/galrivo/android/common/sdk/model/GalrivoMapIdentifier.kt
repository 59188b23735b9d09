package com.galrivo.android.common.sdk.model

/**
 * A map of a building.
 */
data class GalrivoMapIdentifier(val buildingUuid: String, val mapUuid: String)
