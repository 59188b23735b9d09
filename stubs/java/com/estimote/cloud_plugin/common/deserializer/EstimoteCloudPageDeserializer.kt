// Stand-in for the Estimote cloud plugin (not served): reads a page whose data is of one class.
package com.estimote.cloud_plugin.common.deserializer

import com.estimote.cloud_plugin.common.model.EstimoteCloudPage
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import java.lang.reflect.Type

class EstimoteCloudPageDeserializer<T>(private val dataClass: Class<T>) : JsonDeserializer<EstimoteCloudPage<T>> {
    override fun deserialize(json: JsonElement, typeOfT: Type, context: JsonDeserializationContext): EstimoteCloudPage<T> {
        val page = json.asJsonObject
        return EstimoteCloudPage(
            context.deserialize(page.get("meta"), EstimoteCloudPage.Meta::class.java),
            context.deserialize(page.get("data"), dataClass)
        )
    }
}
