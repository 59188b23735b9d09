/*
 * Re-enables the background scan job after the system reports that boot has completed.
 */
package com.galrivo.android.location.modules.proximity.background

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.galrivo.android.common.sdk.GalrivoSdk
import com.galrivo.android.location.LocationFactory

/**
 * Schedules the background scan again after the device restarts; enabled only while background
 * scanning is.
 */
class BootReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        // Any other action is ignored.
        if (intent.action == Intent.ACTION_BOOT_COMPLETED) {
            // After boot the receiver may run in a fresh process, so the SDK context is set before
            // LocationFactory is touched, because the factory reads its context through
            // CommonFactory.
            GalrivoSdk.initContext(context.applicationContext)
            LocationFactory.getInstance().backgroundJobSetup.enable()
        }
    }
}
