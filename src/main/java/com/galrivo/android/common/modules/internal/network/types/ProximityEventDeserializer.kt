/*
 * Deserializes a proximity event by reading the JSON into a tree first, then converting single
 * members through the parser's codec.
 */
package com.galrivo.android.common.modules.internal.network.types

import com.fasterxml.jackson.core.JsonParser
import com.fasterxml.jackson.databind.DeserializationContext
import com.fasterxml.jackson.databind.JsonDeserializer
import com.fasterxml.jackson.databind.JsonNode
import com.galrivo.android.common.model.ProximityEvent
import com.galrivo.android.common.model.map.elements.IndoorPolygon
import com.galrivo.android.common.model.map.geojson.Feature
import com.galrivo.android.common.sdk.model.proximity.GalrivoNotificationInfo
import com.galrivo.android.common.sdk.model.proximity.GalrivoProximityEvent

/**
 * Reads a dashboard proximity event; its figure is a GeoJSON feature with a polygon.
 */
internal class ProximityEventDeserializer : JsonDeserializer<ProximityEvent>() {

    override fun deserialize(p: JsonParser, ctxt: DeserializationContext): ProximityEvent {
        val node: JsonNode = p.codec.readTree(p)
        // The figure must convert to an IndoorPolygon; otherwise the cast below throws
        // ClassCastException and the event fails to parse.
        val figure = FeatureToGalrivoDeserializer().getFromFeature(p.codec.treeToValue(node["figure"], Feature::class.java))
        // The three uuids must be present, because a missing member gives null here. A missing
        // timeout becomes 0, and a missing data member gives null notification info.
        return ProximityEvent(
            node["eventUuid"].asText(),
            node["buildingUuid"].asText(),
            node["mapUuid"].asText(),
            p.codec.treeToValue(node["trigger"], GalrivoProximityEvent.Trigger::class.java),
            node["timeout"]?.asLong() ?: 0,
            figure as IndoorPolygon,
            node["data"]?.let { p.codec.treeToValue(it, GalrivoNotificationInfo::class.java) }
        )
    }
}
