/*
 * Lists the location SDK's failure kinds as a sealed hierarchy of Throwables, so callers can match
 * every case with when and still throw or log them.
 */
package com.galrivo.android.location.sdk.model

/**
 * The text goes to Throwable, so each error's message is fixed except for the permission case.
 */
sealed class GalrivoLocationSdkError(message: String) : Throwable(message) {
    @Suppress("unused")
    object BleNotSupported : GalrivoLocationSdkError("Bluetooh Low Energy is not supported on the device, location won't work")
    @Suppress("unused")
    data class MissingPermission(val permission: String) : GalrivoLocationSdkError("'$permission' permission is missing")
    @Suppress("unused")
    object BluetoothDisabled : GalrivoLocationSdkError("Enable bluetooth, it's required for location services to work")
    @Suppress("unused")
    object LocationDisabled : GalrivoLocationSdkError("'Always on' location permission is required for location services to work")
    @Suppress("unused")
    object UnableToFetchData : GalrivoLocationSdkError("Error occured during a network request, check internet connection")
    @Suppress("unused")
    object NoRadioMaps : GalrivoLocationSdkError("Location service is not configured on this account")
}
