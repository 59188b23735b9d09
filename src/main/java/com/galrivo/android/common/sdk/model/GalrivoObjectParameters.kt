/*
 * Read-only map object data: an id, an optional name, type and icon id, tags, coordinates, a
 * centre point and a check for whether it contains a point.
 */
package com.galrivo.android.common.sdk.model

/**
 * Public view of an object drawn on the map: a room, a marker or a path.
 */
interface GalrivoObjectParameters {
    val id: String
    val name: String?
    val type: String?
    val tags: Set<String>
    val coordinates: List<Coordinates>
    val hasIcon: Boolean
    val iconId: String?

    fun getCenterPoint(): Coordinates

    fun contains(coordinates: Coordinates): Boolean
}
