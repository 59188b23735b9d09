/*
 * Reports the location permission requirement as fulfilled. It checks the fine and coarse location
 * grants only from Android M on. fulfill succeeds whether or not the check passes, and a failed
 * check only logs a warning asking for a reboot, so callers never receive a false result or an
 * error here.
 */
package com.estimote.mustard.rx_goodness.rx_requirements_wizard.spells

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.support.v4.content.ContextCompat
import android.util.Log
import com.estimote.mustard.rx_goodness.rx_requirements_wizard.Requirement
import io.reactivex.Single

class AndroidThingsLocationPermissionFulfillRequirementSpell(
        private val androidVersion: Int): FulfillRequirementSpell {

    private val REQUIREMENT_TYPE = Requirement.LOCATION_PERMISSION_NOT_GRANTED

    override fun fulfill(context: Context): Single<SpellResult> {

        return when (hasAnyLocationPermission(context, androidVersion)) {
            true -> Single.just(SpellResult(true, REQUIREMENT_TYPE))
            false -> {
                // The warning is the sole signal of a missing grant; the result below still
                // carries true.
                Log.w("EstimoteWizard", "Unable to scan - location permission will be granted on the next device reboot. Please reboot your device.")
                Single.just(SpellResult(true, REQUIREMENT_TYPE))
            }
        }
    }

    /**
     * Either grant is enough; for example, coarse granted and fine denied returns true. Below M
     * the check is skipped entirely.
     */
    private fun hasAnyLocationPermission(context: Context, androidVersion: Int) =
            (androidVersion < Build.VERSION_CODES.M) ||
                    (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED ||
                            ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)
}
