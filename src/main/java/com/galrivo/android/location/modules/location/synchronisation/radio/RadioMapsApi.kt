/*
 * Declares two Retrofit endpoints. LocationFactory gives them their base URL, an authorized
 * client, an observable call adapter, and converters for binary and JSON bodies.
 */
package com.galrivo.android.location.modules.location.synchronisation.radio

import com.galrivo.android.common.model.BinaryFile
import com.galrivo.android.common.reactive.Observable
import com.galrivo.android.location.model.SensorMapIdentifier
import retrofit2.http.GET
import retrofit2.http.Path

/**
 * The account's radio maps: the list, then each map's bytes as the positioning core reads them.
 */
interface RadioMapsApi {
    @GET("radio-maps")
    fun getList(): Observable<List<SensorMapIdentifier>>

    /**
     * The uuid fills the path segment. The body is decoded by BinaryFileConverterFactory, the
     * converter that comes first.
     */
    @GET("radio-maps/{uuid}")
    fun getMap(@Path("uuid") uuid: String): Observable<BinaryFile>
}
