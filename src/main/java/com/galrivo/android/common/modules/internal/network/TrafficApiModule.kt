/*
 * Contract exposing the Retrofit interfaces for buildings, logos, sign-in, visitors, beacon types
 * and proximity events. Implementations decide how each one is built and which HTTP client it
 * uses.
 */
package com.galrivo.android.common.modules.internal.network

import com.galrivo.android.common.modules.internal.network.api.AuthApi
import com.galrivo.android.common.modules.internal.network.api.BeaconTypesApi
import com.galrivo.android.common.modules.internal.network.api.BuildingsApi
import com.galrivo.android.common.modules.internal.network.api.LogosApi
import com.galrivo.android.common.modules.internal.network.api.ProximityEventsApi
import com.galrivo.android.common.modules.internal.network.api.VisitorsApi

interface TrafficApiModule {
    val buildingsApi: BuildingsApi
    val logosApi: LogosApi
    val authApi: AuthApi
    val visitorsApi: VisitorsApi
    val beaconTypesApi: BeaconTypesApi
    val proximityEventsApi: ProximityEventsApi
}
