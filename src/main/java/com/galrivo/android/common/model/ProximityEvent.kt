/*
 * Describes a proximity event tied to a building and map, with a trigger, polygon area, timeout
 * defaulting to 0 and optional notification data, and converts itself to the SDK's
 * GalrivoProximityEvent.
 */
package com.galrivo.android.common.model

import com.fasterxml.jackson.databind.annotation.JsonDeserialize
import com.galrivo.android.common.model.map.elements.IndoorPolygon
import com.galrivo.android.common.modules.internal.network.types.ProximityEventDeserializer
import com.galrivo.android.common.sdk.model.proximity.GalrivoNotificationInfo
import com.galrivo.android.common.sdk.model.proximity.GalrivoProximityEvent
import com.galrivo.android.common.sdk.model.proximity.GalrivoProximityEventShape

/**
 * JSON is parsed by ProximityEventDeserializer instead of Jackson's default binding.
 */
@JsonDeserialize(using = ProximityEventDeserializer::class)
data class ProximityEvent(
    val eventUuid: String,
    val buildingUuid: String,
    val mapUuid: String,
    val trigger: GalrivoProximityEvent.Trigger,
    val timeout: Long = 0,
    val figure: IndoorPolygon,
    val data: GalrivoNotificationInfo? = null
) {
    fun isForBuildingAndMap(buildingUuid: String, mapUuid: String) =
        this.buildingUuid == buildingUuid && this.mapUuid == mapUuid

    /**
     * Only the polygon's coordinates carry over into the shape; arguments are positional, so their
     * order must match the SDK constructor.
     */
    fun asGalrivoProximityEvent() = GalrivoProximityEvent(
        eventUuid,
        trigger,
        GalrivoProximityEventShape.Polygon(figure.coordinates),
        buildingUuid,
        mapUuid,
        timeout,
        data
    )
}
