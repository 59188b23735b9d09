/*
 * Declares the proximity events request; one subscription yields the whole list as a single item
 * and then completes.
 */
package com.galrivo.android.common.modules.internal.network.api

import com.galrivo.android.common.model.ProximityEvent
import com.galrivo.android.common.reactive.Observable
import retrofit2.http.GET

interface ProximityEventsApi {
    /**
     * The proximity events set on the account's dashboard.
     */
    @GET("proximity-events")
    fun getProximityEvents(): Observable<MutableList<ProximityEvent>>
}
