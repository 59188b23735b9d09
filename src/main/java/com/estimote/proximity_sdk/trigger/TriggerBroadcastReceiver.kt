/*
 * Receives the broadcast fired by the notification trigger and posts the notification carried
 * inside it. createIntent packs the notification, id and tag as extras under fixed keys and sets
 * ACTION. onReceive reads them back with the same keys and hands them to NotificationManager.
 */
package com.estimote.proximity_sdk.trigger

import android.app.Notification
import android.app.NotificationManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.support.annotation.Keep

@Keep
class TriggerBroadcastReceiver : BroadcastReceiver() {

    @Keep
    companion object {
        val ACTION = "com.estimote.proximity_trigger"
        val NOTIFICATION_ID_KEY = "NOTIFICATION_ID"
        val NOTIFICATION_TAG_KEY = "NOTIFICATION_TAG"
        val NOTIFICATION_INTENT_KEY = "NOTIFICATION"
        /**
         * Used only when the intent or its extras are null, since Bundle.getInt returns 0 for a
         * missing key.
         */
        val DEFAULT_NOTIFICATION_ID = 13412412

        fun createIntent(context: Context,
                         notification: Notification,
                         notificationId: Int,
                         notificationTag: String) =
                Intent(context, TriggerBroadcastReceiver::class.java).apply {
                    putExtra(NOTIFICATION_INTENT_KEY, notification)
                    putExtra(NOTIFICATION_ID_KEY, notificationId)
                    putExtra(NOTIFICATION_TAG_KEY, notificationTag)
                    action = ACTION
                }

        private fun extractNotification(intent: Intent?): Notification? {
            return intent?.extras?.getParcelable(NOTIFICATION_INTENT_KEY)
        }

        private fun extractNotificationId(intent: Intent?): Int {
            return intent?.extras?.getInt(NOTIFICATION_ID_KEY) ?: DEFAULT_NOTIFICATION_ID
        }

        /**
         * May return null, which notify accepts as posting without a tag.
         */
        private fun extractNotificationTag(intent: Intent?) =
                intent?.extras?.getString(NOTIFICATION_TAG_KEY)
    }

    override fun onReceive(context: Context?, intent: Intent?) {
        // With a null context the notification service cannot be reached, so the broadcast is
        // ignored.
        context?.let {
            postNotification(it, intent)
        }
    }

    private fun postNotification(context: Context, intent: Intent?) {
        val notification = extractNotification(intent)
        // Intents without the notification extra, including ones with no extras at all, are
        // dropped without posting anything.
        if (notification != null) {
            val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            notificationManager.notify(extractNotificationTag(intent),
                    extractNotificationId(intent),
                    notification)
        }
    }
}
