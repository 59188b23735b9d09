/*
 * Contract handing out the Jackson ObjectMapper shared by the network code.
 */
package com.galrivo.android.common.modules.internal.network

import com.fasterxml.jackson.databind.ObjectMapper

interface JsonMapperModule {
    fun getJsonMapper(): ObjectMapper
}
