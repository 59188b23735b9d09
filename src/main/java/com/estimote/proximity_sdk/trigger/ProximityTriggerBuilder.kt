/*
 * Public entry point for creating proximity triggers. Pending-intent triggers are built directly.
 * Notification triggers go through a nested builder for optional id, tag and one-shot settings,
 * then build. Both paths return DummyProximityTrigger below API 26 (Build.VERSION_CODES.O).
 */
package com.estimote.proximity_sdk.trigger

import android.app.Notification
import android.app.PendingIntent
import android.content.Context
import android.os.Build
import android.support.annotation.Keep

@Keep
class ProximityTriggerBuilder(private val applicationContext: Context) {

    @Keep
    fun displayNotificationWhenInProximity(notification: Notification): NotificationProximityTriggerBuilder {
        return NotificationProximityTriggerBuilder(applicationContext, notification)
    }

    @Keep
    fun triggerPendingIntentWhenInProximity(pendingIntent: PendingIntent): ProximityTrigger {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            PendingIntentProximityTrigger(applicationContext, pendingIntent)
        else
            DummyProximityTrigger()
    }

    @Keep
    class NotificationProximityTriggerBuilder(private val applicationContext: Context,
                                              private val notification: Notification) {

        private val DEFAULT_NOTIFICATION_TAG = "TriggerServiceNotification"
        private val DEFAULT_NOTIFICATION_ID = 34411

        /**
         * Id and tag together identify the posted notification, so a later trigger posting with
         * the same pair replaces it instead of adding another.
         */
        private var notificationId: Int = DEFAULT_NOTIFICATION_ID
        private var notificationTag: String = DEFAULT_NOTIFICATION_TAG
        /**
         * The default lets a rebuilt trigger update the pending intent's extras; triggerOnlyOnce
         * switches to FLAG_ONE_SHOT so the intent can be sent only once.
         */
        private var pendingIntentFlag = PendingIntent.FLAG_UPDATE_CURRENT

        fun withNotificationId(notificationId: Int) = apply {
            this.notificationId = notificationId
        }

        fun withNotificationTag(notificationTag: String) = apply {
            this.notificationTag = notificationTag
        }

        fun triggerOnlyOnce() = apply {
            pendingIntentFlag = PendingIntent.FLAG_ONE_SHOT
        }

        /**
         * Settings are read at build time, so calling the setters afterwards does not change a
         * trigger that was already built.
         */
        fun build(): ProximityTrigger {
            return when {
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ->
                    NotificationProximityTrigger(applicationContext, notification, notificationId, notificationTag, pendingIntentFlag)
                else ->
                    DummyProximityTrigger()
            }
        }
    }
}
