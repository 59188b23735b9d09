/*
 * Carries the properties block of a map element as Jackson reads it from JSON, each field bound to
 * its named key. Every field defaults to null, so absent keys stay null. Tags and the label
 * position pass through custom deserializers that yield a string set and Coordinates.
 */
package com.galrivo.android.common.model.map.elements

import com.fasterxml.jackson.annotation.JsonProperty
import com.fasterxml.jackson.databind.annotation.JsonDeserialize
import com.galrivo.android.common.modules.internal.network.types.LatLonToCoordinatesDeserializer
import com.galrivo.android.common.modules.internal.network.types.TagsDeserializer
import com.galrivo.android.common.sdk.model.Coordinates

import java.util.ArrayList

/**
 * Data-class equality compares all nine fields, which Crs relies on when comparing its properties;
 * two instances built with no arguments are equal.
 */
data class Properties(
    @JsonProperty("indoorObject")
    val indoorObject: String? = null,
    @JsonProperty("indoorObjectType")
    val indoorObjectType: String? = null,
    @JsonProperty("indoorObjectTags")
    @JsonDeserialize(using = TagsDeserializer::class)
    val indoorObjectTags: Set<String>? = null,
    @JsonProperty("indoorObjectName")
    val indoorObjectName: String? = null,
    @JsonProperty("indoorObjectId")
    val indoorObjectId: String? = null,
    @JsonProperty("indoorObjectImageId")
    val indoorObjectImageId: String? = null,
    @JsonProperty("indoorObjectLabelPosition")
    @JsonDeserialize(using = LatLonToCoordinatesDeserializer::class)
    val indoorObjectLabelPosition: Coordinates? = null,
    @JsonProperty("id")
    val id: Long? = null,
    @JsonProperty("neighbours")
    val neighbours: ArrayList<Long>? = null
)
