/*
 * Handles a broadcast by giving the SDK the application context and then starting the background
 * BLE scan. The scan starts only when a token is set and the location SDK is stopped or in error.
 */
package com.galrivo.android.location.modules.proximity.background

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.galrivo.android.common.sdk.GalrivoSdk
import com.galrivo.android.location.LocationFactory
import com.galrivo.android.location.sdk.GalrivoLocationSdk
import com.galrivo.android.location.sdk.model.GalrivoLocationSdkState

/**
 * Starts the background BLE scan when the location SDK is not already running.
 */
class BackgroundScanBroadcastReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        val applicationContext = context.applicationContext
        GalrivoSdk.initContext(applicationContext)

        if (canStartService()) {
            LocationFactory.getInstance().backgroundBleScanner.start().subscribe {}
        }
    }

    private fun canStartService(): Boolean {
        val token = GalrivoSdk.token

        // A null or empty token blocks the scan before the SDK state is read.
        if (token.isNullOrEmpty()) {
            return false
        }

        // The when covers every state. Starting or locating states return false, so no scan starts
        // on top of a running SDK.
        return when (GalrivoLocationSdk.instance().state().current()) {
            GalrivoLocationSdkState.STARTING,
            GalrivoLocationSdkState.DETERMINING_LOCATION,
            GalrivoLocationSdkState.LOCATING_FOREGROUND,
            GalrivoLocationSdkState.LOCATING_BACKGROUND -> false
            GalrivoLocationSdkState.STOPPED,
            GalrivoLocationSdkState.ERROR -> true
        }
    }
}
