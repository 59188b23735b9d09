package com.galrivo.android.common.model.upload.location

/**
 * A visitor's location as the tracking queue takes it.
 */
data class LocationUpload(val mapUuid: String, val latitude: Double, val longitude: Double)
