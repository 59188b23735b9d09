/*
 * Declares the request for one map of one building.
 */
package com.galrivo.android.common.modules.internal.network.api

import com.galrivo.android.common.model.map.MapData
import com.galrivo.android.common.reactive.Observable
import retrofit2.http.GET
import retrofit2.http.Path

interface BuildingsApi {
    /**
     * Both ids are URL-encoded into the path, so a slash inside an id cannot add a path segment.
     */
    @GET("buildings/{buildingUuid}/maps/{mapUuid}")
    fun getMap(@Path("buildingUuid") buildingUuid: String, @Path("mapUuid") mapUuid: String): Observable<MapData>
}
