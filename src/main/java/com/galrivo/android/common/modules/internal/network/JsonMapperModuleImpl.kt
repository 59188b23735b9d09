/*
 * Creates the mapper on the first request and returns the same one after that.
 */
package com.galrivo.android.common.modules.internal.network

import com.fasterxml.jackson.databind.DeserializationFeature
import com.fasterxml.jackson.databind.ObjectMapper

/**
 * One mapper for the platform's JSON; members that the models do not know are skipped.
 */
class JsonMapperModuleImpl : JsonMapperModule {
    /**
     * lazy is synchronized by default, so concurrent first calls still share one mapper; changing
     * its configuration later would affect every user.
     */
    private val objectMapper: ObjectMapper by lazy {
        ObjectMapper().configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false)
    }

    override fun getJsonMapper() = objectMapper
}
