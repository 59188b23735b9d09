/*
 * Gives the map fragment four callbacks, one for each thing that can keep positioning from
 * starting.
 */
package com.galrivo.android.fragments.sdk.map.handler

/**
 * Reacts to what keeps the positioning service from working.
 */
interface ServiceErrorHandler {
    fun onBleNotSupported(wasCalledBefore: Boolean)
    fun onLocationDisabled()
    fun onBluetoothDisabled()
    /**
     * Receives the names of the permissions that are still missing.
     */
    fun onMissingPermissions(permissions: Array<out String>)
}
