/*
 * Asks the user through the system enable-Bluetooth request to turn Bluetooth on when it is off.
 * fulfill succeeds at once if the adapter is already enabled. Otherwise it launches
 * ACTION_REQUEST_ENABLE through RxActivityResult and maps the returned Result to a SpellResult.
 * That result is true only when the request code matches and the result code is RESULT_OK.
 */
package com.estimote.mustard.rx_goodness.rx_requirements_wizard.spells

import android.annotation.TargetApi
import android.app.Activity.RESULT_OK
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothManager
import android.content.Context
import android.content.Intent
import android.os.Build
import com.estimote.mustard.rx_goodness.rx_activity_result.RxActivityResult
import com.estimote.mustard.rx_goodness.rx_activity_result.RxActivityResult.Result
import com.estimote.mustard.rx_goodness.rx_requirements_wizard.Requirement
import io.reactivex.Single

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
class FulfillBluetoothEnabledRequirementSpell(
        private val androidVersion: Int) : FulfillRequirementSpell {

    private val REQUIREMENT_TYPE = Requirement.BLUETOOTH_DISABLED
    /**
     * Sent with the intent and compared again in wasBluetoothEnabled to match the result to this
     * request.
     */
    private val REQUEST_ENABLE_BLUETOOTH = 1234

    override fun fulfill(context: Context): Single<SpellResult> {
        return when (isBluetoothEnabled(context)) {
            true -> Single.just(SpellResult(true, REQUIREMENT_TYPE))
            false -> {
                RxActivityResult(context)
                        .startActivityForResult(Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), REQUEST_ENABLE_BLUETOOTH)
                        .map(this::wasBluetoothEnabled)
                        .map { SpellResult(it, REQUIREMENT_TYPE) }

            }
        }
    }

    /**
     * Both codes must match; for example, request code 1234 with RESULT_CANCELED gives false.
     */
    private fun wasBluetoothEnabled(result: Result) =
            result.requestCode == REQUEST_ENABLE_BLUETOOTH && result.resultCode == RESULT_OK

    /**
     * Versions below 18 and a null adapter both count as disabled, which sends fulfill down the
     * request path.
     */
    private fun isBluetoothEnabled(context: Context) =
            androidVersion >= 18 &&
                    (context.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager).adapter?.isEnabled ?: false
}
