/*
 * Builds each platform API interface through provideSingleton on first access, each on its own
 * Retrofit instance and its own OkHttpClient, built from the builder CommonFactory returns. All of
 * them share the base URL, the Observable call adapter and Jackson conversion with the shared
 * mapper, which skips unknown JSON members.
 */
package com.galrivo.android.common.modules.internal.network

import com.galrivo.android.common.CommonFactory
import com.galrivo.android.common.factory.provideSingleton
import com.galrivo.android.common.modules.internal.network.adapter.reactive.ObservableCallAdapterFactory
import com.galrivo.android.common.modules.internal.network.api.AuthApi
import com.galrivo.android.common.modules.internal.network.api.BeaconTypesApi
import com.galrivo.android.common.modules.internal.network.api.BuildingsApi
import com.galrivo.android.common.modules.internal.network.api.LogosApi
import com.galrivo.android.common.modules.internal.network.api.ProximityEventsApi
import com.galrivo.android.common.modules.internal.network.api.VisitorsApi
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.jackson.JacksonConverterFactory

/**
 * The platform's APIs: sign-in goes without the traffic token, everything else with it.
 */
class TrafficApiModuleImpl : TrafficApiModule {

    override val buildingsApi: BuildingsApi by provideSingleton {
        retrofit(CommonFactory.instance.apiAuthorizedOkHttpBuilder()).create(BuildingsApi::class.java)
    }

    override val logosApi: LogosApi by provideSingleton {
        retrofit(CommonFactory.instance.apiAuthorizedOkHttpBuilder()).create(LogosApi::class.java)
    }

    /**
     * This is the only API on the unauthorized builder; moving an API between the two builders
     * changes which client setup its calls get.
     */
    override val authApi: AuthApi by provideSingleton {
        retrofit(CommonFactory.instance.apiUnauthorizedOkHttpBuilder()).create(AuthApi::class.java)
    }

    override val visitorsApi: VisitorsApi by provideSingleton {
        retrofit(CommonFactory.instance.apiAuthorizedOkHttpBuilder()).create(VisitorsApi::class.java)
    }

    override val beaconTypesApi: BeaconTypesApi by provideSingleton {
        retrofit(CommonFactory.instance.apiAuthorizedOkHttpBuilder()).create(BeaconTypesApi::class.java)
    }

    override val proximityEventsApi: ProximityEventsApi by provideSingleton {
        retrofit(CommonFactory.instance.apiAuthorizedOkHttpBuilder()).create(ProximityEventsApi::class.java)
    }

    /**
     * The base URL and mapper are read when an API is built, not on each call. Retrofit rejects a
     * base URL whose path does not end in a slash, and it asks the call adapter factory to handle
     * Observable return types.
     */
    private fun retrofit(okHttpBuilder: OkHttpClient.Builder): Retrofit = Retrofit.Builder()
        .baseUrl(CommonFactory.instance.networkConfig.apiUrl)
        .client(okHttpBuilder.build())
        .addCallAdapterFactory(ObservableCallAdapterFactory.create())
        .addConverterFactory(JacksonConverterFactory.create(CommonFactory.instance.getJsonMapper()))
        .build()
}
