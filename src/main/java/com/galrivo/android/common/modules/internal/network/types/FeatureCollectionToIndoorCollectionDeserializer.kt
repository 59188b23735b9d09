/*
 * Reads a GeoJSON FeatureCollection from the parser and turns it into an IndoorCollection. The
 * collection's bbox becomes a BoundingBox, or null when absent. Each feature is converted by a
 * single FeatureToGalrivoDeserializer held for this instance's lifetime. Features whose conversion
 * throws InvalidIndoorObjectException are dropped silently, so the result can be shorter than the
 * input.
 */
package com.galrivo.android.common.modules.internal.network.types

import com.fasterxml.jackson.core.JsonParser
import com.fasterxml.jackson.databind.DeserializationContext
import com.fasterxml.jackson.databind.JsonDeserializer
import com.galrivo.android.common.exceptions.InvalidIndoorObjectException
import com.galrivo.android.common.model.BoundingBox
import com.galrivo.android.common.model.map.elements.IndoorCollection
import com.galrivo.android.common.model.map.elements.IndoorObject
import com.galrivo.android.common.model.map.geojson.FeatureCollection

class FeatureCollectionToIndoorCollectionDeserializer : JsonDeserializer<IndoorCollection>() {

    private var featureToGalrivoDeserializer: FeatureToGalrivoDeserializer = FeatureToGalrivoDeserializer()

    override fun deserialize(p: JsonParser, ctxt: DeserializationContext): IndoorCollection {
        // readValueAs binds the current JSON value through the parser's codec, consuming it before
        // any conversion happens.
        val featureCollection = p.readValueAs<FeatureCollection>(FeatureCollection::class.java)
        return IndoorCollection(getBounds(featureCollection), getFromFeatureCollection(featureCollection))
    }

    private fun getBounds(featureCollection: FeatureCollection): BoundingBox? {
        return if (featureCollection.bbox != null) {
            BoundingBox(featureCollection.bbox)
        } else {
            null
        }
    }

    /**
     * Also callable directly with an already-parsed collection; a null feature list yields an
     * empty mutable list instead of failing.
     */
    fun getFromFeatureCollection(featureCollection: FeatureCollection): List<IndoorObject> {
        val features = featureCollection.features
        if (features != null) {
            // mapNotNull drops both caught failures and null results; for example, three features
            // with one invalid give two IndoorObjects in the original order.
            return features.mapNotNull { feature ->
                val indoorObject = try {
                    featureToGalrivoDeserializer.getFromFeature(feature)
                } catch (e: InvalidIndoorObjectException) {
                    null
                }
                indoorObject
            }
        } else {
            return ArrayList()
        }
    }
}
