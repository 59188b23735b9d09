/*
 * Reports Bluetooth on/off changes as a stream and offers precondition checks that throw when BLE
 * is unsupported or Bluetooth is off. state() builds on intentChanges from the base receiver, maps
 * adapter broadcasts to two states and suppresses repeats. The check methods return the receiver
 * itself, so they can be chained before subscribing.
 */
package com.galrivo.android.location.modules.broadcast.bluetooth

import android.bluetooth.BluetoothAdapter
import android.content.Context
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.os.Build
import com.galrivo.android.common.modules.broadcast.EnhancedBroadcastReceiver
import com.galrivo.android.common.reactive.Observable
import com.galrivo.android.common.reactive.filterNotNull
import com.galrivo.android.location.sdk.exceptions.bluetooth.BLENotSupportedException
import com.galrivo.android.location.sdk.exceptions.bluetooth.BluetoothDisabledException
import kotlin.Throws

class BluetoothStateReceiver : EnhancedBroadcastReceiver() {

    sealed class BluetoothState {
        object Enabled : BluetoothState()
        object Disabled : BluetoothState()
    }

    fun state(): Observable<BluetoothState> {
        // Intermediate adapter states (turning on/off) map to null and are dropped
        return intentChanges(IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED)).map { intent ->
            when (intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR)) {
                BluetoothAdapter.STATE_ON -> BluetoothState.Enabled
                BluetoothAdapter.STATE_OFF -> BluetoothState.Disabled
                else -> null
            }
        }.filterNotNull().distinctUntilChanged()
    }

    /**
     * Needs both the enabled flag and STATE_ON, so an adapter that is still turning on counts as
     * disabled.
     */
    private fun isBluetoothEnabled(): Boolean {
        val bluetooth = BluetoothAdapter.getDefaultAdapter()

        if (!bluetooth.isEnabled) {
            return false
        }

        return bluetooth.state == BluetoothAdapter.STATE_ON
    }

    @Throws(BLENotSupportedException::class)
    fun failIfBLENotSupported(context: Context): BluetoothStateReceiver {
        // BLE APIs start at API 18 (Jelly Bean MR2), so older releases fail before the system
        // feature is looked up.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            throw BLENotSupportedException()
        } else if (!context.packageManager.hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            throw BLENotSupportedException()
        }

        return this
    }

    /**
     * Returning this lets calls chain, e.g.
     * failIfBLENotSupported(context).failIfBluetoothDisabled().state().
     */
    @Throws(BluetoothDisabledException::class)
    fun failIfBluetoothDisabled(): BluetoothStateReceiver {
        if (!isBluetoothEnabled()) {
            throw BluetoothDisabledException()
        }

        return this
    }
}
