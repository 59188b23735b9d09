/*
 * Joins the six listed modules into one scoped graph whose only entry point fills the injected
 * members of a ProximityObserverBuilder.
 */
package com.estimote.proximity_sdk.dagger

import com.estimote.proximity_sdk.proximity.ProximityObserverBuilder

import dagger.Component

@ProximityObserverScope
@Component(modules = [
    AnalyticsModule::class, CloudModule::class, TelemetryModule::class, SecureMonitorModule::class,
    ProximityObserverModule::class, RepositoryModule::class
])
internal interface ProximityObserverComponent {

    fun inject(proximityObserverBuilder: ProximityObserverBuilder)
}
