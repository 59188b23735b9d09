/*
 * Declares the beacon-types GET as a property; each read invokes the Retrofit proxy and returns a
 * new Observable.
 */
package com.galrivo.android.common.modules.internal.network.api

import com.galrivo.android.common.model.BeaconRegex
import com.galrivo.android.common.reactive.Observable
import retrofit2.http.GET

interface BeaconTypesApi {
    /**
     * The pattern of the ids of the account's beacons.
     */
    @get:GET("beacon-types")
    val beaconTypes: Observable<BeaconRegex>
}
