/*
 * Reports the Bluetooth permission requirement as fulfilled. It checks the BLUETOOTH and
 * BLUETOOTH_ADMIN grants only from Android M on. Both branches of fulfill emit a successful
 * result, and a failed check differs only by a logged warning asking for a reboot.
 */
package com.estimote.mustard.rx_goodness.rx_requirements_wizard.spells

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager.PERMISSION_GRANTED
import android.os.Build
import android.support.v4.content.ContextCompat
import android.util.Log
import com.estimote.mustard.rx_goodness.rx_requirements_wizard.Requirement
import io.reactivex.Single

class AndroidThingsBluetoothPermissionFulfillRequirement(
        private val androidVersion: Int):FulfillRequirementSpell {

    private val REQUIREMENT_TYPE = Requirement.BLUETOOTH_PERMISSIONS_NOT_GRANTED

    override fun fulfill(context: Context): Single<SpellResult> {
        return when (hasBluetoothPermission(context, androidVersion)) {
            true -> Single.just(SpellResult(true, REQUIREMENT_TYPE))
            false -> {
                // This log line is the only trace of a missing grant, since the result below is
                // still true.
                Log.w("EstimoteWizard", "Unable to scan - bluetooth permission will be granted on the next device reboot. Please reboot your device.")
                Single.just(SpellResult(true, REQUIREMENT_TYPE))
            }
        }
    }

    /**
     * Below M the check is skipped and returns true. From M on, both permissions must be granted,
     * and having only one gives false.
     */
    private fun hasBluetoothPermission(context: Context, androidVersion: Int) =
            (androidVersion < Build.VERSION_CODES.M) ||
                    (ContextCompat.checkSelfPermission(context, Manifest.permission.BLUETOOTH) == PERMISSION_GRANTED &&
                            ContextCompat.checkSelfPermission(context, Manifest.permission.BLUETOOTH_ADMIN) == PERMISSION_GRANTED)
}
