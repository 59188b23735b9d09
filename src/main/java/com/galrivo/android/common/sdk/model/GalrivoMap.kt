package com.galrivo.android.common.sdk.model

/**
 * Aggregates all data available for selected map.
 *
 * @property buildingName Name of the building.
 * @property mapName Name of the map.
 *
 * @property buildingUuid UUID of the building.
 * @property mapUuid UUID of the map.
 *
 * @property objects List of interactable objects on the map.
 * @property paths List of paths nodes and their connections.
 */
data class GalrivoMap(
    val buildingName: String,
    val mapName: String,

    val buildingUuid: String,
    val mapUuid: String,

    val objects: List<GalrivoObjectParameters>,
    val paths: List<GalrivoNode>
) {

    /**
     * Get object with specified ID.
     *
     * @return GalrivoObject with specified ID or `null` if there is no such object on the map.
     */
    fun objectWithId(id: String): GalrivoObjectParameters? {
        // Linear scan returning the first match; with duplicate IDs later objects are never
        // returned.
        return objects.firstOrNull { it.id == id }
    }

    /**
     * Finds all objects with IDs that match those from collection [ids]
     *
     * @param ids Collection of object IDs that should be searched for in the map.
     *
     * @return List of all [GalrivoObjectParameters] used in the map that match ids from [ids]
     * (complexity is O(n)).
     */
    fun objectsWithIds(ids: Collection<String>): List<GalrivoObjectParameters> {
        // Set turns each lookup into constant time, giving O(n + m) instead of O(n*m); duplicate
        // ids collapse.
        val idsSet = ids.toHashSet()
        return objects.filter { idsSet.contains(it.id) }
    }

    /**
     * Gets objects targeted with all given tags.
     *
     * @param tags Collection of single tags that should be searched for in the map.
     *
     * @return List of all [GalrivoObjectParameters] used in the map that are targeted with all tags from collection [tags].
     */
    fun objectsWithAllTags(tags: Collection<String>): List<GalrivoObjectParameters> {
        // An empty tags collection matches every object, since containsAll of nothing is true.
        return objects.filter { it.tags.containsAll(tags) }
    }

    /**
     * Gets objects targeted with any of given tags.
     *
     * @param tags Collection of single tags that should be searched for in the map.
     *
     * @return List of all [GalrivoObjectParameters] used in the map that are targeted with any tag from collection [tags].
     */
    fun objectsWithAnyTag(tags: Collection<String>): List<GalrivoObjectParameters> {
        // Hashing the query avoids rescanning it per tag; an empty tags collection matches no
        // object.
        val tagsSet = tags.toHashSet()
        // An object is returned once even if several of its tags match.
        return objects.filter{it.tags.any{tag -> tag in tagsSet}}
    }

    /**
     * Gets objects with given type.
     *
     * @param type Type of object.
     *
     * @return List of all [GalrivoObjectParameters] used in the map with defined type.
     */
    fun objectsWithType(type: String): List<GalrivoObjectParameters> {
        // Exact, case-sensitive comparison of type strings.
        return objects.filter { it.type == type }
    }

    /**
     * Gets all objects that contain given coordinates.
     *
     * This method is heavy and should be used sparingly.
     *
     * @param coordinates Coordinates that needs to be contained within object polygon.

     * @return List of all [GalrivoObjectParameters] which polygon contains provided coordinates.
     *
     * @see GalrivoObjectParameters.contains
     */
    fun objectsContainingCoordinates(coordinates: Coordinates): List<GalrivoObjectParameters> {
        // Runs the polygon test on every object with no early exit, so cost grows with map size
        // and polygon complexity; overlapping objects are all returned in map order.
        return objects.filter { galrivoObjectParameters ->
            galrivoObjectParameters.contains(coordinates)
        }
    }
}
