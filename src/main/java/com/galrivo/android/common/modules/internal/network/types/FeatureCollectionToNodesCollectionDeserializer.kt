/*
 * Reads a GeoJSON FeatureCollection and builds a NodesCollection of graph nodes. A feature becomes
 * a Node only if it has properties with an id and a Point geometry with coordinates. The id is
 * stored as a Long, and a missing neighbours list becomes empty. Any feature that fails these
 * checks throws the private InvalidNodeException, which getFromFeatureCollection catches so the
 * feature is skipped. The output keeps the input order.
 */
package com.galrivo.android.common.modules.internal.network.types

import com.fasterxml.jackson.core.JsonParser
import com.fasterxml.jackson.databind.DeserializationContext
import com.fasterxml.jackson.databind.JsonDeserializer
import com.galrivo.android.common.model.Node
import com.galrivo.android.common.model.map.elements.NodesCollection
import com.galrivo.android.common.model.map.geojson.Feature
import com.galrivo.android.common.model.map.geojson.FeatureCollection
import com.galrivo.android.common.model.map.geojson.GeoCoordinates
import com.galrivo.android.common.model.map.geojson.Point
import com.galrivo.android.common.sdk.model.Coordinates

class FeatureCollectionToNodesCollectionDeserializer : JsonDeserializer<NodesCollection>() {

    override fun deserialize(p: JsonParser, ctxt: DeserializationContext): NodesCollection {

        val featureCollection = p.readValueAs<FeatureCollection>(FeatureCollection::class.java)
        return NodesCollection(getFromFeatureCollection(featureCollection))
    }

    private fun getFromFeatureCollection(featureCollection: FeatureCollection): MutableList<Node> {

        // The feature count is only an upper bound on the capacity, since invalid features are
        // skipped.
        val nodes = ArrayList<Node>(featureCollection.features.size)

        featureCollection.features.forEach { feature: Feature ->

            try {
                // Each feature is validated separately, so one bad feature does not abort the
                // whole collection.
                val node = getNodeFromFeature(feature)
                nodes.add(node)
            } catch (exc: InvalidNodeException) {
                // wrong feature
            }
        }

        return nodes
    }

    @Throws(InvalidNodeException::class)
    private fun getNodeFromFeature(feature: Feature): Node {

        // Properties and id are checked before the geometry, so a feature missing either fails
        // even if its geometry is valid.
        val featureProperties = feature.properties ?: throw InvalidNodeException()
        val featureId = featureProperties.id ?: throw InvalidNodeException()

        // A null geometry already fails the is Point test, so both non-Point and absent geometries
        // end in the exception below.
        return if (feature.geometry != null && feature.geometry is Point) {

            val point = feature.geometry as Point?

            val featureCoordinates = point?.coordinates ?: throw InvalidNodeException()

            val id = featureId.toLong()
            // Latitude and longitude are copied by name from GeoCoordinates into the SDK
            // Coordinates, in that argument order.
            val coords = toGalrivoCoordinates(featureCoordinates)
            // Nodes without a neighbours property still appear, with no neighbours.
            val neighbours = featureProperties.neighbours ?: emptyList()
            Node(coords, id, neighbours)

        } else {
            throw InvalidNodeException()
        }

    }

    private fun toGalrivoCoordinates(geoCoordinates: GeoCoordinates): Coordinates {
        return Coordinates(geoCoordinates.latitude, geoCoordinates.longitude)
    }

    /**
     * Carries no message or data; it exists only to signal a rejected feature inside this class.
     */
    private inner class InvalidNodeException : Exception()
}
