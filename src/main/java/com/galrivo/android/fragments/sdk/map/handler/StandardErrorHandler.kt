/*
 * Answers positioning service errors with Android UI tied to a support Fragment. BLE not supported
 * gets an informational dialog. Disabled location or Bluetooth gets a dialog whose OK button opens
 * the matching system settings screen and whose cancel button dismisses it. Missing permissions
 * are requested through the fragment. The context is read from the fragment on each use, so calls
 * while the fragment has no context throw IllegalStateException.
 */
package com.galrivo.android.fragments.sdk.map.handler

import android.annotation.SuppressLint
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Build
import android.provider.Settings
import android.support.v4.app.Fragment
import android.support.v7.app.AlertDialog
import com.galrivo.android.fragments.R

open class StandardErrorHandler(val fragment: Fragment) : ServiceErrorHandler {

    /**
     * Passed with the permission request so the fragment's permission result callback can match
     * the answer to it.
     */
    val REQUEST_PERMISSION_CODE = 4531

    private val context: Context get() = fragment.context ?: throw IllegalStateException("Fragment context is not initialised")

    override fun onBleNotSupported(wasCalledBefore: Boolean) {
        // When wasCalledBefore is true, no dialog is shown, so repeated reports do not stack
        // dialogs.
        if (!wasCalledBefore) {
            AlertDialog.Builder(context)
                    .setTitle(R.string.galrivo_sorry)
                    .setMessage(R.string.galrivo_ble_not_supported)
                    .setCancelable(true)
                    .show()
        }
    }

    override fun onLocationDisabled() {
        showSettingsDialog(R.string.galrivo_enable_location_settings,
                R.string.galrivo_in_order_to_find_position_location,
                Settings.ACTION_LOCATION_SOURCE_SETTINGS
        )
    }

    override fun onBluetoothDisabled() {
        showSettingsDialog(R.string.galrivo_enable_bluetooth,
                R.string.galrivo_in_order_to_find_position_bluetooth,
                Settings.ACTION_BLUETOOTH_SETTINGS
        )
    }

    override fun onMissingPermissions(permissions: Array<out String>) {
        // Runtime permission requests exist from API 23; below that, this does nothing.
        if (Build.VERSION.SDK_INT >= 23) {
            fragment.requestPermissions(permissions, REQUEST_PERMISSION_CODE)
        }
    }

    @SuppressLint("InlinedApi")
    private fun showSettingsDialog(title: Int, message: Int, action: String) {
        AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(true)
                .setPositiveButton(context.resources.getString(R.string.galrivo_ok), object : DialogInterface.OnClickListener {

                    override fun onClick(di: DialogInterface, i: Int) {
                        // The intent carries only the settings action and no data, so the system
                        // opens that settings screen.
                        val intent = Intent()
                        intent.action = action
                        fragment.startActivity(intent)
                    }
                })
                .setNegativeButton(context.resources.getString(R.string.galrivo_cancel), object : DialogInterface.OnClickListener {

                    override fun onClick(di: DialogInterface, i: Int) {
                        di.dismiss()
                    }
                })
                .show()
    }
}
