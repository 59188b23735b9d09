/*
 * Checks from Android M on whether the system location mode is on, and when it is off, shows a
 * dialog explaining the need. fulfill returns success immediately if location is on. Otherwise a
 * Single.create shows the dialog and leaves the emitter to three listeners. Every dialog outcome
 * ends the Single with the same IllegalStateException. The positive button also opens the location
 * settings screen first, so the caller has to run the spell again after the user changes the
 * setting.
 */
package com.estimote.mustard.rx_goodness.rx_requirements_wizard.spells

import android.annotation.TargetApi
import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Build
import android.provider.Settings
import com.estimote.mustard.R
import com.estimote.mustard.rx_goodness.rx_requirements_wizard.Requirement
import io.reactivex.Single
import io.reactivex.SingleEmitter

@TargetApi(Build.VERSION_CODES.M)
class FulfillLocationEnabledRequirementSpell(private val androidVersion: Int) : FulfillRequirementSpell {

    internal val REQUIREMENT_TYPE = Requirement.LOCATION_DISABLED

    override fun fulfill(context: Context): Single<SpellResult> {

        return when (isLocationServiceForBluetoothLeEnabled(context)) {
            true -> Single.just(SpellResult(true, REQUIREMENT_TYPE))
            // The dialog is built and shown on each subscription, so the subscription must happen
            // where a dialog can be shown, with a context able to host a window.
            false -> Single.create<SpellResult> { emitter ->
                createAlertDialogBuilder(context)
                        .setTitle(R.string.requesting_location_access)
                        .setMessage(R.string.requesting_location_access_rationale)
                        .setPositiveButton(R.string.requesting_location_access_ok, OnPositiveClick(context, emitter))
                        .setNegativeButton(R.string.requesting_location_access_cancel, OnNegativeClick(emitter))
                        .setOnCancelListener(OnCancel(emitter))
                        .setCancelable(true)
                        .show()
            }
        }
    }

    /**
     * This listener is inner because it calls navigateUserToSettings on the spell instance; the
     * other two listeners need only the emitter and are nested.
     */
    private inner class OnPositiveClick internal constructor(private val context: Context, private val emitter: SingleEmitter<SpellResult>) : DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface, which: Int) {
            navigateUserToSettings(context)
            // The error is emitted right after the settings screen is launched, not after the user
            // returns, so this Single never observes the new setting.
            emitter.onError(IllegalStateException("Android location for Bluetooth LE is not enabled. Enable it and try again."))
        }
    }

    private class OnNegativeClick internal constructor(private val emitter: SingleEmitter<SpellResult>) : DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface, which: Int) {
            emitter.onError(IllegalStateException("Android location for Bluetooth LE is not enabled. Enable it and try again."))
        }
    }

    private class OnCancel internal constructor(private val emitter: SingleEmitter<SpellResult>) : DialogInterface.OnCancelListener {
        override fun onCancel(dialog: DialogInterface) {
            emitter.onError(IllegalStateException("Android location for Bluetooth LE is not enabled. Enable it and try again."))
        }
    }

    internal fun navigateUserToSettings(context: Context) {
        context.startActivity(Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS))
    }

    /**
     * The theme depends on the version; for example, androidVersion 22 gets the DeviceDefault
     * light alert theme, while 21 falls back to Holo light.
     */
    internal fun createAlertDialogBuilder(context: Context) =
            if (androidVersion >= 22)
                AlertDialog.Builder(context, android.R.style.Theme_DeviceDefault_Light_Dialog_Alert)
            else
                AlertDialog.Builder(context, android.R.style.Theme_Holo_Light_Dialog)

    /**
     * Below M the result is true without reading the setting. Any mode other than OFF counts as
     * enabled, for example battery saving. A missing setting counts as disabled.
     */
    private fun isLocationServiceForBluetoothLeEnabled(context: Context) =
            androidVersion < Build.VERSION_CODES.M || try {
                Settings.Secure.getInt(context.contentResolver, Settings.Secure.LOCATION_MODE) != Settings.Secure.LOCATION_MODE_OFF
            } catch (e: Settings.SettingNotFoundException) {
                false
            }
}
