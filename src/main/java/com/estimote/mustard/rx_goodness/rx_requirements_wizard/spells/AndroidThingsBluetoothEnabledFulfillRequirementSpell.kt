/*
 * Turns Bluetooth on from code when it is off, without asking the user, and reports the outcome as
 * a SpellResult. fulfill checks the adapter and either succeeds at once or calls enableBluetooth.
 * enableBluetooth first subscribes to a Completable backed by a broadcast receiver, then calls
 * adapter.enable(). The receiver completes on STATE_ON, or the Completable fails on timeout, and
 * the receiver unregisters itself either way. EnableBluetoothAction then rechecks the adapter, or
 * EnableBluetoothError wraps the failure, and each settles the Single's emitter.
 */
package com.estimote.mustard.rx_goodness.rx_requirements_wizard.spells

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import com.estimote.mustard.rx_goodness.rx_requirements_wizard.Requirement
import io.reactivex.Completable
import io.reactivex.Single
import io.reactivex.SingleEmitter
import io.reactivex.functions.Action
import io.reactivex.functions.Consumer
import io.reactivex.subjects.CompletableSubject
import java.util.concurrent.TimeUnit

/**
 * The timeout pair is passed to waitForBluetoothToEnable and limits how long the spell waits for
 * the adapter to report STATE_ON.
 */
class AndroidThingsBluetoothEnabledFulfillRequirementSpell(
    internal val androidVersion: Int,
    internal val enableBluetoothTimeout: Long,
    internal val enableBluetoothTimeoutUnit: TimeUnit
) : FulfillRequirementSpell {

    /**
     * Tags each successful SpellResult this spell emits; the failure paths emit errors instead of
     * results.
     */
    internal val REQUIREMENT_TYPE = Requirement.BLUETOOTH_DISABLED

    override fun fulfill(context: Context): Single<SpellResult> {
        return when (isBluetoothEnabled(context)) {
            true -> Single.just(SpellResult(true, REQUIREMENT_TYPE))
            false -> enableBluetooth(context)
        }
    }

    private fun enableBluetooth(context: Context): Single<SpellResult> {

        // The body runs once per subscription, so each subscriber gets its own receiver and its
        // own enable() call.
        return Single.create { emitter ->
            if (androidVersion >= 18) {
                val bluetoothManager = context.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager
                val bluetoothAdapter = bluetoothManager.adapter
                if (bluetoothAdapter != null) {
                    // The subscription happens before enable() so the receiver is already
                    // registered when the STATE_ON broadcast arrives; in the other order, a fast
                    // state change could be missed and the wait would end only by timeout.
                    waitForBluetoothToEnable(context, enableBluetoothTimeout, enableBluetoothTimeoutUnit)
                            .subscribe(EnableBluetoothAction(emitter, this, context),
                                    EnableBluetoothError(emitter))
                    // The boolean returned by enable() is not inspected; success is decided only
                    // by the broadcast and the recheck in EnableBluetoothAction.
                    bluetoothAdapter.enable()
                } else {
                    emitter.onError(IllegalStateException("Unable to get Bluetooth adapter. It seems that the Bluetooth is turned OFF on this device, or bluetooth service is not running."))
                }
            } else {
                emitter.onError(IllegalStateException("Bluetooth LE is not available on the device."))
            }
        }
    }

    private class EnableBluetoothAction(val emitter: SingleEmitter<SpellResult>, val spell: AndroidThingsBluetoothEnabledFulfillRequirementSpell, val context: Context): Action {
        override fun run() {
            // Rechecks the adapter instead of trusting the broadcast alone, so the Single succeeds
            // only if the adapter reads as enabled at completion time.
            if (spell.isBluetoothEnabled(context)) {
                emitter.onSuccess(SpellResult(true, spell.REQUIREMENT_TYPE))
            } else {
                emitter.onError(IllegalStateException("Unable to enable Bluetooth. Please do it manually from system settings."))
            }
        }
    }

    private class EnableBluetoothError(val emitter: SingleEmitter<SpellResult>): Consumer<Throwable> {
        override fun accept(throwable: Throwable) {
            // The cause is kept, so on timeout the TimeoutException raised by the timeout operator
            // appears under this message.
            emitter.onError(IllegalStateException("Bluetooth was not enabled.", throwable))
        }

    }

    internal fun waitForBluetoothToEnable(context: Context, enableBluetoothTimeout: Long, enableBluetoothTimeoutUnit: TimeUnit): Completable {
        return RxBluetoothEnabledBroadcastReceiver().bluetoothEnabledCompletable(context, enableBluetoothTimeout, enableBluetoothTimeoutUnit)
    }

    private class RxBluetoothEnabledBroadcastReceiver : BroadcastReceiver() {

        /**
         * A fresh subject exists per receiver, and waitForBluetoothToEnable builds a new receiver
         * per call, so completions never leak between attempts.
         */
        private val subject = CompletableSubject.create()

        override fun onReceive(context: Context?, intent: Intent?) {
            // Intermediate states such as TURNING_ON are ignored, and a broadcast without the
            // extra does not match STATE_ON.
            if (intent?.extras?.getInt(BluetoothAdapter.EXTRA_STATE) == BluetoothAdapter.STATE_ON) {
                subject.onComplete()
            }
        }

        fun bluetoothEnabledCompletable(context: Context, enableBluetoothTimeout: Long, enableBluetoothTimeoutUnit: TimeUnit): Completable {
            // The timeout counts from subscription; with 10 seconds and no STATE_ON by then, the
            // chain errors, doOnError unregisters the receiver, and the error flows on to
            // EnableBluetoothError.
            return subject
                    .timeout(enableBluetoothTimeout, enableBluetoothTimeoutUnit)
                    .doOnSubscribe { _ ->
                        context.registerReceiver(this, IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED))
                    }
                    .doOnError { _ ->
                        context.unregisterReceiver(this)
                    }
                    .doOnComplete {
                        context.unregisterReceiver(this)
                    }
        }
    }

    /**
     * Versions below 18 and a null adapter both read as disabled.
     */
    private fun isBluetoothEnabled(context: Context) =
            androidVersion >= 18 &&
                    (context.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager).adapter?.isEnabled ?: false
}
