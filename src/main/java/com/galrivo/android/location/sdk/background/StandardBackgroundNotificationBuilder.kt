/*
 * Builds the notification shown for a service from the caller's title, text and small icon. On API
 * 26 and later it first registers a low-importance channel with vibration off, then builds against
 * that channel id. Older versions have no channels, so the same four setters are repeated in the
 * fallback branch.
 */
package com.galrivo.android.location.sdk.background

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.os.Build

class StandardBackgroundNotificationBuilder(
    private val channelId: String,
    private val channelName: String,
    private val title: String,
    private val description: String,
    private val smallIcon: Int
) : BackgroundNotificationBuilder {

    /**
     * Uses the same default channel id string as the empty builder, so either builder made through
     * this constructor posts to one shared system channel.
     */
    constructor(
        channelName: String,
        title: String,
        description: String,
        smallIcon: Int
    ) : this("galrivo-background-service-channel", channelName, title, description, smallIcon)

    override fun buildNotificationForService(applicationContext: Context): Notification {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val notificationManager = applicationContext
                .getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

            val channel = NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_LOW)
            channel.enableVibration(false)
            // Once a channel exists, calling this again does not reset its importance, so a later
            // change to importance here will not reach devices that already created the channel.
            notificationManager.createNotificationChannel(channel)

            Notification.Builder(applicationContext, channelId)
                .setContentTitle(title)
                .setTicker(title)
                .setContentText(description)
                .setSmallIcon(smallIcon)
                .build()
        } else {
            // The builder without a channel id is deprecated from API 26 but is the only choice
            // below it, so the warning is silenced for this branch.
            @Suppress("DEPRECATION")
            Notification.Builder(applicationContext)
                .setContentTitle(title)
                .setTicker(title)
                .setContentText(description)
                .setSmallIcon(smallIcon)
                .build()
        }
    }
}
