/*
 * Checks that the device and app meet the needs of Bluetooth-based positioning: BLE support, three
 * permissions, Bluetooth switched on and location switched on. One ordered check,
 * assertRequirements, throws on the first failure. require wraps that check as an Observable that
 * emits Unit and completes, or errors. areRequirementsMatched turns the same check into a Boolean.
 * The permission helper and both state receivers are taken once from the shared factories when the
 * object is built.
 */
package com.galrivo.android.location.modules.location.requirements

import android.Manifest
import android.content.Context

import com.galrivo.android.common.CommonFactory
import com.galrivo.android.common.modules.permissions.helper.PermissionsHelper
import com.galrivo.android.common.reactive.Observable
import com.galrivo.android.common.sdk.exceptions.MissingPermissionException
import com.galrivo.android.location.LocationFactory
import com.galrivo.android.location.modules.broadcast.bluetooth.BluetoothStateReceiver
import com.galrivo.android.location.modules.broadcast.location.LocationStateReceiver
import com.galrivo.android.location.sdk.exceptions.bluetooth.BLENotSupportedException
import com.galrivo.android.location.sdk.exceptions.bluetooth.BluetoothDisabledException
import com.galrivo.android.location.sdk.exceptions.location.LocationDisabledException

/**
 * Implementation of {@link LocationRequirementsHelper} which uses {@link Context} in order to check if
 * required requirements and permissions are granted.
 */
class LocationRequirementsHelperImpl(val context: Context) : LocationRequirementsHelper {

    private val permissionsHelper : PermissionsHelper = CommonFactory.getInstance().permissionsHelper
    private val bluetoothStateReceiver : BluetoothStateReceiver = LocationFactory.getInstance().bluetoothStateReceiver
    private val locationStateReceiver : LocationStateReceiver = LocationFactory.getInstance().locationStateReceiver

    override fun require(): Observable<Unit> {
        return Observable.create<Unit> { emitter ->
            try {
                // Any Throwable is passed to onError rather than thrown, so callers see failures
                // through the stream.
                assertRequirements()
                emitter.onNext(Unit)
                emitter.onComplete()
            } catch (t: Throwable) {
                emitter.onError(t)
            }
        }
    }

    override fun areRequirementsMatched(): Boolean {
        // Only the four listed exception types map to false; any other Throwable from the checks
        // escapes this method.
        try {
            assertRequirements()
            return true
        } catch (ex: MissingPermissionException) {
            //missing permission
        } catch (ex: BLENotSupportedException) {
            //bluetooth not supported on this device
        } catch (ex: BluetoothDisabledException) {
            //bluetooth is not enabled on user device
        } catch (ex: LocationDisabledException) {
            //location is not enabled on device
        }

        return false
    }

    /**
     * Checks run in a fixed order and stop at the first throw, so with BLE unsupported and a
     * permission missing, only the BLE failure is reported.
     */
    override fun assertRequirements() {
        bluetoothStateReceiver.failIfBLENotSupported(context)
        permissionsHelper
                .failIfNoPermission(Manifest.permission.ACCESS_FINE_LOCATION)
                .failIfNoPermission(Manifest.permission.BLUETOOTH)
                .failIfNoPermission(Manifest.permission.BLUETOOTH_ADMIN)
        bluetoothStateReceiver.failIfBluetoothDisabled()
        locationStateReceiver.failIfLocationDisabled()
    }

}
