/*
 * Reads a JSON string as an Android colour int.
 */
package com.galrivo.android.common.modules.internal.network.types

import android.graphics.Color
import com.fasterxml.jackson.core.JsonParser
import com.fasterxml.jackson.databind.DeserializationContext
import com.fasterxml.jackson.databind.JsonDeserializer

class ColorDeserializer : JsonDeserializer<Int>() {

    override fun deserialize(p: JsonParser, ctxt: DeserializationContext): Int? {
        val text = p.text
        // Null or empty text becomes black; any other text goes to Color.parseColor, which throws
        // IllegalArgumentException for strings it cannot parse.
        return if (text.isNullOrEmpty()) {
            Color.BLACK
        } else {
            Color.parseColor(text)
        }
    }
}
