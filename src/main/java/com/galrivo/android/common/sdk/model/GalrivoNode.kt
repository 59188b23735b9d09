/*
 * Graph node whose neighbours are stored as ids, not as node references.
 */
package com.galrivo.android.common.sdk.model

/**
 * A node of the map's path graph; neighbours are the ids of the nodes it connects to.
 */
interface GalrivoNode {
    val coordinates: Coordinates
    val id: Long
    val neighbours: Collection<Long>
}
