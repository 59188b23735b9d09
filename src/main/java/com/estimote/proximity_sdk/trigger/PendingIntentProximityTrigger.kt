/*
 * Uses the same scan setup as the notification trigger. On detection, though, it fires the
 * caller's own pending intent rather than one aimed at TriggerBroadcastReceiver. The scan handle
 * is wrapped so that stop ends the scan.
 */
package com.estimote.proximity_sdk.trigger

import android.app.PendingIntent
import android.content.Context
import com.estimote.internal_plugins_api.scanning.ScanHandler
import com.estimote.scanning_plugin.api.EstimoteBluetoothScannerFactory

internal class PendingIntentProximityTrigger(private val applicationContext: Context,
                                             private val pendingIntent: PendingIntent) : ProximityTrigger {

    override fun start(): ProximityTrigger.Handler =
            EstimoteBluetoothScannerFactory(applicationContext)
                    .triggerConfigurator
                    .onEstimoteLocationDetected()
                    .withLowPowerMode()
                    .trigger(pendingIntent)
                    .withOnlyOnFirstPacket()
                    .start()
                    .wrapIntoHandler()

    /**
     * Adapts the scanning plugin's handle to the SDK's Handler type, so callers only ever receive
     * a ProximityTrigger.Handler.
     */
    private fun ScanHandler.wrapIntoHandler() = object : ProximityTrigger.Handler {
        override fun stop() {
            this@wrapIntoHandler.stop()
        }
    }
}
