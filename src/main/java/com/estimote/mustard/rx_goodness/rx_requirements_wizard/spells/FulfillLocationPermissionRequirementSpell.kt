/*
 * Makes sure the app holds a location permission and reports the outcome as a SpellResult for the
 * location-permission requirement. fulfill first checks the current grant state through
 * hasAnyLocationPermission. When that check is false, it launches the permission activity through
 * RxActivityResult and turns the returned result code into the fulfilled flag. The Android version
 * used for the check comes from the constructor, not from the running device.
 */
package com.estimote.mustard.rx_goodness.rx_requirements_wizard.spells

import android.Manifest.permission.ACCESS_COARSE_LOCATION
import android.Manifest.permission.ACCESS_FINE_LOCATION
import android.annotation.TargetApi
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.support.v4.content.ContextCompat

import com.estimote.mustard.R
import com.estimote.mustard.rx_goodness.rx_activity_result.RxActivityResult
import com.estimote.mustard.rx_goodness.rx_requirements_wizard.RequestPermissionActivity
import com.estimote.mustard.rx_goodness.rx_requirements_wizard.Requirement

import io.reactivex.Single

/**
 * For Android 6.0+, requests location permission (using [RequestPermissionActivity]).
 * Does nothing for older versions.
 */
@TargetApi(21)
internal class FulfillLocationPermissionRequirementSpell(private val androidVersion: Int) : FulfillRequirementSpell {
    /**
     * Every result from this spell carries this same requirement type, whether or not the
     * permission was obtained.
     */
    private val REQUIREMENT_TYPE = Requirement.LOCATION_PERMISSION_NOT_GRANTED

    /**
     * Emits true at once when either location permission is already held. Otherwise the Single
     * completes only after the activity returns, and fulfilled is true only for the exact granted
     * result code, so a cancel or any other code yields false.
     */
    override fun fulfill(context: Context): Single<SpellResult> =
            if (hasAnyLocationPermission(context, androidVersion)) {
                Single.just(SpellResult(true, REQUIREMENT_TYPE))
            } else {
                RxActivityResult(context)
                        .startActivityForResult(
                                intent = createIntent(context),
                                requestCode = RequestPermissionActivity.REQUEST_CODE)
                        .map { it.resultCode == RequestPermissionActivity.PERMISSION_GRANTED_RESULT }
                        .map { SpellResult(it, REQUIREMENT_TYPE) }
            }

    /**
     * Asks only for coarse location, although holding either fine or coarse location already
     * satisfies the check in fulfill.
     */
    private fun createIntent(context: Context) =
            RequestPermissionActivity.createIntent(
                    context = context,
                    permission = ACCESS_COARSE_LOCATION,
                    permissionTitle = context.resources.getString(R.string.requesting_location_permission),
                    permissionRationale = context.resources.getString(R.string.requesting_location_access_rationale),
                    positiveButtonText = context.resources.getString(android.R.string.ok))

    private fun hasAnyLocationPermission(context: Context, androidVersion: Int): Boolean {
        // Example: androidVersion 22 is below M (23), so this returns true without querying
        // permissions, and fulfill never shows the activity.
        return if (androidVersion >= Build.VERSION_CODES.M) {
            val hasFineLocation = ContextCompat.checkSelfPermission(context, ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
            val hasCoarseLocation = ContextCompat.checkSelfPermission(context, ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED
            hasFineLocation || hasCoarseLocation
        } else {
            true
        }
    }
}
