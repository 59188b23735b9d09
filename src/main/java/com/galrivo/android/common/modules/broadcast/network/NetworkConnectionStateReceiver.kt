/*
 * Turns connectivity-change broadcasts into a stream of connected or disconnected states. For each
 * broadcast, state() asks the system for the current active network instead of reading the
 * intent's extras.
 */
package com.galrivo.android.common.modules.broadcast.network

import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import com.galrivo.android.common.modules.broadcast.EnhancedBroadcastReceiver
import com.galrivo.android.common.reactive.Observable

class NetworkConnectionStateReceiver : EnhancedBroadcastReceiver() {

    /**
     * Both states are singletons, so subscribers can compare them with == or match them
     * exhaustively in a when.
     */
    sealed class NetworkConnectionState {
        object Enabled : NetworkConnectionState()
        object Disabled : NetworkConnectionState()
    }

    fun state(): Observable<NetworkConnectionState> {
        return intentChanges(IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION)).map {
            val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            val networkInfo = connectivityManager.activeNetworkInfo
            // A missing active network counts as Disabled, the same as a network that exists but
            // is not connected.
            if (networkInfo != null && networkInfo.isConnected) {
                NetworkConnectionState.Enabled
            } else {
                NetworkConnectionState.Disabled
            }
        }
    }
}
