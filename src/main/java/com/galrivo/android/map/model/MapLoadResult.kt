/*
 * Holds a loaded building map with its data and sprite sheets; as a data class, it compares and
 * hashes by all three fields.
 */
package com.galrivo.android.map.model

import com.galrivo.android.common.model.icons.sprites.SpriteSheet
import com.galrivo.android.common.model.map.BuildingMapAndRevision
import com.galrivo.android.common.model.map.MapData

data class MapLoadResult(
    val buildingMapAndRevision: BuildingMapAndRevision,
    val mapData: MapData,
    val spriteSheets: List<SpriteSheet>
)
