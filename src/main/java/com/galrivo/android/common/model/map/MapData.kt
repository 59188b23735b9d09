package com.galrivo.android.common.model.map

import com.galrivo.android.common.model.map.elements.IndoorCollection
import com.galrivo.android.common.model.map.elements.NodesCollection

/**
 * One map (floor) of a building as the platform sends it: its rooms and markers (osm), the
 * building outline and the path nodes used for routing.
 */
class MapData(
    val uuid: String = "",
    val name: String? = null,
    val tag: String? = null,
    val building: Building? = null,
    val osm: IndoorCollection? = null,
    val outline: IndoorCollection? = null,
    val paths: NodesCollection? = null
)
