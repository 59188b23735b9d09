/*
 * Builds simple title-and-text notifications and posts them through the system
 * NotificationManager, which is looked up once from the context given at construction.
 */
package com.galrivo.android.common.modules.notification.helper

import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.content.pm.PackageManager

internal class NotificationHelperImpl constructor(internal val context: Context) : NotificationHelper {
    private val notificationManagerCompat: NotificationManager
            = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

    override fun show(id: Int, notificationBuilder: Notification.Builder) {
        // Posting again with the same id replaces the notification already shown under that id.
        notificationManagerCompat.notify(id, notificationBuilder.build())
    }

    /**
     * The builder uses the context passed in, while the small icon is looked up through the
     * context held by this class.
     */
    override fun buildNotificationText(
            context: Context,
            title: String,
            text: String
    ): Notification.Builder = Notification.Builder(context)
            .setContentTitle(title)
            .setContentText(text)
            .setSmallIcon(getDefaultIconResId())

    private fun getDefaultIconResId() =
            try {
                context.packageManager.getApplicationInfo(
                        context.packageName, PackageManager.GET_META_DATA
                ).icon
            } catch (e: PackageManager.NameNotFoundException) {
                // If the package cannot be found, 0 is used as the icon resource id.
                0
            }
}
