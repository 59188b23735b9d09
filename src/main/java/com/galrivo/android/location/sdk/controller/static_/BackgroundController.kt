/*
 * Public switch for background proximity; the SDK builds a new implementation on each background()
 * call.
 */
package com.galrivo.android.location.sdk.controller.static_

/**
 * Background proximity: while enabled, a scan job looks for the account's beacons every 15
 * minutes and runs the positioning service when one is near.
 */
interface BackgroundController {
    fun enable()

    fun disable()
}
