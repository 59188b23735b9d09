package com.galrivo.android.location.sdk.exceptions.bluetooth

/**
 * The device has no Bluetooth Low Energy.
 */
class BLENotSupportedException : Exception()
