package com.galrivo.android.location.sdk.exceptions.bluetooth

/**
 * Bluetooth is off.
 */
class BluetoothDisabledException : Exception()
