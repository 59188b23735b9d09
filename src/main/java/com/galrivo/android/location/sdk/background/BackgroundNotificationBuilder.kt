/*
 * The app supplies one through the SDK's backgroundNotificationBuilder property, which stores it
 * on LocationFactory.
 */
package com.galrivo.android.location.sdk.background

import android.app.Notification
import android.content.Context

/**
 * Builds the notification that the positioning service shows while it runs in the foreground.
 */
interface BackgroundNotificationBuilder {
    fun buildNotificationForService(applicationContext: Context): Notification
}
