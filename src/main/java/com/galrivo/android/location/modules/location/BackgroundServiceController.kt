/*
 * Starts the long-lived background subscription that keeps positioning alive.
 */
package com.galrivo.android.location.modules.location

internal interface BackgroundServiceController {
    fun start()
}
