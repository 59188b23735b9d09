/*
 * Equal when the building, map and revision uuids all match, with a null revision included.
 */
package com.galrivo.android.common.model.map

data class BuildingMapAndRevision(
    val buildingUUID: String,
    val mapUUID: String,
    val revisionUuid: String?
)
