package com.galrivo.android.common.modules.internal.network.types

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.JsonSerializer
import com.fasterxml.jackson.databind.SerializerProvider
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class DateToTimestampSerializer : JsonSerializer<Date>() {
    companion object {
        /**
         * Example output: 2020-01-31T13:05:09.042+0100, with the offset in RFC 822 form.
         */
        private var DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss.SSSZ"
    }
    /**
     * SimpleDateFormat is not thread-safe, so formatting on it is synchronized to allow one serializer
     * instance to be used from several threads at once.
     */
    val simpleDateFormat = SimpleDateFormat(DATE_FORMAT, Locale.getDefault())
    override fun serialize(value: Date, gen: JsonGenerator, serializers: SerializerProvider) {
        gen.writeString(dateToString(value))
    }
    fun dateToString(value: Date): String {
        return synchronized(simpleDateFormat) { simpleDateFormat.format(value) }
    }
}
