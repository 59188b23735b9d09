package com.galrivo.android.common.sdk.model.proximity

import com.fasterxml.jackson.annotation.JsonProperty
import com.galrivo.android.common.sdk.model.Coordinates

/**
 * Proximity event.
 *
 * @property identifier is a unique identifier of the event.
 * @property trigger defines type of mechanism that triggers the event, can be one of
 * [Trigger.ENTER], [Trigger.EXIT], [Trigger.ENTER_EXIT].
 * @property triggerArea area of the EventShape that triggers proximity event when the user enters or exits such area.
 */
data class GalrivoProximityEvent @JvmOverloads constructor (
    val identifier: String,
    val trigger: Trigger,
    val triggerArea: GalrivoProximityEventShape,
    val buildingUuid: String,
    val mapUuid: String,
    val timeout: Long = 0,
    val notificationInfo: GalrivoNotificationInfo? = null
) {

    /**
     * Checks if this proximity event belongs to a building and map.
     *
     * @param buildingUuid Building UUID.
     * @param mapUuid Map UUID.
     * @return True if this event belongs to a given building and map; false otherwise.
     */
    fun isForBuildingAndMap(buildingUuid: String, mapUuid: String): Boolean {
        // Both the building and the map must match; an event on the same map UUID but another
        // building does not count.
        return this.buildingUuid == buildingUuid && this.mapUuid == mapUuid
    }

    /**
     * Checks if given location is within the triggerArea of this proximity event.
     *
     * @param coordinates Coordinates.
     * @return True if the coordinates are within the proximity event; false otherwise.
     */
    fun contains(coordinates: Coordinates): Boolean {
        // Whether the point is inside is decided entirely by the shape's own test, with no
        // building or map check.
        return triggerArea.contains(coordinates)
    }

    /**
     * Indicates type of proximity event.
     */
    enum class Trigger {

        /** Event triggers when the user enters event. */
        @JsonProperty("enter")
        ENTER,

        /** Event triggers when the user exits event. */
        @JsonProperty("exit")
        EXIT,

        /** Event triggers when the user enters or exits event. */
        @JsonProperty("enter_exit")
        ENTER_EXIT
    }

    /**
     * Not read anywhere in this class.
     */
    enum class Source {
        BACKGROUND, FOREGROUND
    }
}
