/*
 * A Gson deserializer that turns the server's frame-type string into a SecureFrameType, falling
 * back to UNKNOWN instead of failing.
 */
package com.estimote.proximity_sdk.proximity.cloud.deserializer

import com.estimote.proximity_sdk.proximity.cloud.model.SecureFrameType
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import java.lang.reflect.Type

/**
 * Maps server frame types to public ones for [SecureFrameType].
 */
internal class FrameTypeDeserializer : JsonDeserializer<SecureFrameType> {

    override fun deserialize(json: JsonElement?, typeOfT: Type?, context: JsonDeserializationContext?): SecureFrameType {
        // A null element, or any string other than the two known ones, gives UNKNOWN. Matching is
        // exact and case-sensitive, so "Location" also gives UNKNOWN.
        return json?.asString?.mapToEnum() ?: SecureFrameType.UNKNOWN
    }

    private fun String.mapToEnum(): SecureFrameType =
            when (this) {
                "location" -> SecureFrameType.LOCATION
                "connectivity" -> SecureFrameType.CONNECTIVITY
                else -> SecureFrameType.UNKNOWN
            }
}
