/*
 * Builds a bare notification for a service, with no title, text or icon. On API 26 and later it
 * first registers a low-importance, non-vibrating channel and builds against that channel id.
 * Older versions build without a channel.
 */
package com.galrivo.android.location.sdk.background

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.os.Build

class EmptyBackgroundNotificationBuilder(
    private val channelId: String,
    private val channelName: String
) : BackgroundNotificationBuilder {

    /**
     * Fixes the channel id to a shared default, so callers choose only the channel name users see.
     */
    constructor(channelName: String) : this("galrivo-background-service-channel", channelName)

    override fun buildNotificationForService(applicationContext: Context): Notification {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val notificationManager = applicationContext
                .getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

            val channel = NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_LOW)
            channel.enableVibration(false)
            // Registering an id that already exists does not create a second channel.
            notificationManager.createNotificationChannel(channel)

            Notification.Builder(applicationContext, channelId).build()
        } else {
            @Suppress("DEPRECATION")
            Notification.Builder(applicationContext).build()
        }
    }
}
