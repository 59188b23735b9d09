/*
 * Reports as a stream whether any location provider is enabled, and offers a throwing check for
 * the same condition. The location manager comes from the LocationFactory singleton when the
 * receiver is created. Each providers-changed broadcast re-reads both providers instead of reading
 * intent extras, and repeated states are dropped.
 */
package com.galrivo.android.location.modules.broadcast.location

import android.content.IntentFilter
import android.location.LocationManager
import com.galrivo.android.common.modules.broadcast.EnhancedBroadcastReceiver
import com.galrivo.android.common.reactive.Observable
import com.galrivo.android.common.reactive.filterNotNull
import com.galrivo.android.location.LocationFactory
import com.galrivo.android.location.sdk.exceptions.location.LocationDisabledException
import kotlin.Throws

class LocationStateReceiver: EnhancedBroadcastReceiver() {

    /**
     * Fetched once, when the receiver is constructed.
     */
    private val locationManager: LocationManager = LocationFactory.getInstance().locationManager

    sealed class LocationState {
        object Enabled : LocationState()
        object Disabled : LocationState()
    }

    fun state(): Observable<LocationState> {
        return intentChanges(IntentFilter(LocationManager.PROVIDERS_CHANGED_ACTION)).map { intent ->
            when (intent.action) {
                // The filter admits only this action, so the null branch is a guard that
                // filterNotNull removes.
                LocationManager.PROVIDERS_CHANGED_ACTION -> {
                    if (isAnyProviderEnabled()) LocationState.Enabled else LocationState.Disabled
                }
                else -> null
            }
        }.filterNotNull().distinctUntilChanged()
    }

    /**
     * Unlike the Bluetooth checks, this returns Unit, so it cannot be chained.
     */
    @Throws(LocationDisabledException::class)
    fun failIfLocationDisabled() {
        if (!this.isAnyProviderEnabled()) {
            throw LocationDisabledException()
        }
    }

    /**
     * Either provider is enough: GPS off with network on still yields Enabled.
     */
    private fun isAnyProviderEnabled(): Boolean {
        return isNetworkProviderEnabled() || isGpsProviderEnabled()
    }

    private fun isNetworkProviderEnabled(): Boolean {
        return locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
    }

    private fun isGpsProviderEnabled(): Boolean {
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
    }
}
