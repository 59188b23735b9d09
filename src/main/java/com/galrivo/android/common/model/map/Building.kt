/*
 * A building and its maps, defaulted so it can be built empty.
 */
package com.galrivo.android.common.model.map

class Building(
    val uuid: String = "",
    val name: String? = null,
    val maps: List<MapData> = emptyList()
)
