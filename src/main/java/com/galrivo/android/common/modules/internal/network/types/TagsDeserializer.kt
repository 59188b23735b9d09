/*
 * Jackson deserializer that produces a set of tags.
 */
package com.galrivo.android.common.modules.internal.network.types

import com.fasterxml.jackson.core.JsonParser
import com.fasterxml.jackson.core.JsonToken
import com.fasterxml.jackson.databind.DeserializationContext
import com.fasterxml.jackson.databind.JsonDeserializer

/**
 * Reads an object's tags from an array of strings or from one comma-separated string; blank tags
 * are dropped.
 */
internal class TagsDeserializer : JsonDeserializer<Set<String>>() {

    override fun deserialize(p: JsonParser, ctxt: DeserializationContext): Set<String> {
        val tags = if (p.currentToken == JsonToken.START_ARRAY) {
            p.readValueAs(Array<String>::class.java).toList()
        } else {
            p.valueAsString.orEmpty().split(",")
        }
        // Trimming comes before the emptiness check, so " a, ,b,a" gives {a, b}; duplicates merge
        // in the set, and an empty string gives an empty set.
        return tags.map { it.trim() }.filter { it.isNotEmpty() }.toSet()
    }
}
