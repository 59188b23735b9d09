@file:JvmName("GalrivoMapKt")

package com.galrivo.android.common.sdk.model

import com.galrivo.android.common.model.map.MapData

/**
 * Converts [MapData] from platform communication structure to map structure defined in
 * Galrivo SDK.
 */
fun MapData.toGalrivoMap() = GalrivoMap(
    this.building?.name ?: "",
    this.name ?: "",
    this.building?.uuid ?: "",
    this.uuid,
    this.osm?.objects ?: mutableListOf(),
    this.paths?.nodes ?: mutableListOf()
)
