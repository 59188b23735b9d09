package com.galrivo.android.common.modules.internal.network.types

import com.fasterxml.jackson.core.JsonParser
import com.fasterxml.jackson.core.TreeNode
import com.fasterxml.jackson.databind.DeserializationContext
import com.fasterxml.jackson.databind.JsonDeserializer
import com.fasterxml.jackson.databind.node.NumericNode
import com.galrivo.android.common.sdk.model.Coordinates
import java.io.IOException

/**
 * Converts Json object containing a latitude and longitude to [Coordinates] object.
 */
internal class LatLonToCoordinatesDeserializer : JsonDeserializer<Coordinates>() {

    @Throws(IOException::class)
    override fun deserialize(jp: JsonParser, ctxt: DeserializationContext): Coordinates {
        // Reads the whole object as a tree, so field order in the JSON does not matter.
        val node = jp.codec.readTree<TreeNode>(jp)

        // The casts require both fields to be present and parsed as numbers; a missing field, or
        // one read as a non-numeric node, throws instead of defaulting.
        val lat = (node.get("lat") as NumericNode).doubleValue()
        val lon = (node.get("lon") as NumericNode).doubleValue()

        return Coordinates(lat, lon)
    }
}
