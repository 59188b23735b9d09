/*
 * Holds the indoor objects built by its custom deserializer, together with an optional bounding
 * box, and offers typed lookups over that list.
 */
package com.galrivo.android.common.model.map.elements

import com.fasterxml.jackson.databind.annotation.JsonDeserialize
import com.galrivo.android.common.model.BoundingBox
import com.galrivo.android.common.modules.internal.network.types.FeatureCollectionToIndoorCollectionDeserializer

@JsonDeserialize(using = FeatureCollectionToIndoorCollectionDeserializer::class)
class IndoorCollection(
    val bounds: BoundingBox? = null,
    objects: List<IndoorObject>? = null
) {

    val objects: List<IndoorObject>? = objects

    /**
     * A null list gives an empty list; objects of other types are dropped.
     */
    private inline fun <reified T : IndoorObject> getObjectsByType(): List<T> =
        objects?.mapNotNull { it as? T } ?: listOf()

    /**
     * Objects that are not T give a null id, which never equals the non-null id, so only a T can
     * match.
     */
    private inline fun <reified T : IndoorObject> getObjectById(id: String): T? =
        objects?.find { id == (it as? T)?.properties?.indoorObjectId } as? T
}
