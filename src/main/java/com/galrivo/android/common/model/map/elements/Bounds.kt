package com.galrivo.android.common.model.map.elements

data class Bounds(
    val minLat: Double = 0.0,
    val minLon: Double = 0.0,
    val maxLat: Double = 0.0,
    val maxLon: Double = 0.0
) {
    /**
     * Reads the array as (lon, lat, lon, lat), so bbox[0] becomes minLon. Indexing runs before the
     * size check, so a shorter array fails with an index error first.
     */
    constructor(bbox: DoubleArray) : this(bbox[1], bbox[0], bbox[3], bbox[2]) {
        if (bbox.size != 4) {
            throw IllegalArgumentException("Bounds must have 4 doubles (long, lat, long, lat) but received: ${bbox.size}")
        }
    }

    /**
     * Inclusive on every edge; a point exactly on the border counts as inside.
     */
    fun contains(latitude: Double, longitude: Double) =
        minLat <= latitude
                && maxLat >= latitude
                && minLon <= longitude
                && maxLon >= longitude
}
