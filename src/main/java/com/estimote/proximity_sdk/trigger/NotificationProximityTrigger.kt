/*
 * Starts a low-power Bluetooth scan that fires a broadcast to TriggerBroadcastReceiver when an
 * Estimote location packet is detected, so that the receiver can post the given notification. The
 * start method configures the scanner and attaches a pending intent built from the notification,
 * id, tag and flag. It then wraps the returned scan handle, so stopping the trigger stops the
 * scan.
 */
package com.estimote.proximity_sdk.trigger

import android.annotation.TargetApi
import android.app.Notification
import android.app.PendingIntent
import android.content.Context
import android.os.Build
import com.estimote.internal_plugins_api.scanning.ScanHandler
import com.estimote.scanning_plugin.api.EstimoteBluetoothScannerFactory

@TargetApi(Build.VERSION_CODES.N_MR1)
internal class NotificationProximityTrigger(private val context: Context,
                                            private val notification: Notification,
                                            private val notificationId: Int,
                                            private val notificationTag: String,
                                            private val pendingIntentFlag: Int) : ProximityTrigger {

    /**
     * Fixed request code, so repeated starts target the same pending intent; the flag passed in
     * decides whether its extras are updated or it can fire only once.
     */
    private val REQUEST_CODE = 6473893

    override fun start(): ProximityTrigger.Handler {
        return EstimoteBluetoothScannerFactory(context).triggerConfigurator
                .onEstimoteLocationDetected()
                .withLowPowerMode()
                .trigger(buildPendingIntent())
                .withOnlyOnFirstPacket()
                .start()
                .wrapIntoHandler()
    }

    private fun buildPendingIntent(): PendingIntent {
        return PendingIntent.getBroadcast(context,
                REQUEST_CODE,
                TriggerBroadcastReceiver.createIntent(context, notification, notificationId, notificationTag),
                pendingIntentFlag
        )
    }

    private fun ScanHandler.wrapIntoHandler() = object : ProximityTrigger.Handler {
        override fun stop() {
            this@wrapIntoHandler.stop()
        }
    }
}
