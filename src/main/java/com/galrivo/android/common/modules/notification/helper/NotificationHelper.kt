/*
 * Contract to build a notification from a title and a text, then show it under an id.
 */
package com.galrivo.android.common.modules.notification.helper

import android.app.Notification
import android.content.Context

interface NotificationHelper {
    fun show(id: Int, notificationBuilder: Notification.Builder)

    fun buildNotificationText(context: Context, title: String, text: String): Notification.Builder
}
