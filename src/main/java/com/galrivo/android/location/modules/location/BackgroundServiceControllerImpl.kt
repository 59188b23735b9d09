/*
 * Subscribes once to the dashboard proximity events. Because that subscription keeps the
 * positioning service needed, each event that carries notification info becomes a system
 * notification.
 */
package com.galrivo.android.location.modules.location

import com.galrivo.android.common.CommonFactory
import com.galrivo.android.common.reactive.disposable.Disposable
import com.galrivo.android.common.sdk.model.proximity.GalrivoProximityEvent
import com.galrivo.android.location.LocationFactory

/**
 * Keeps the positioning service running in the background while it watches the dashboard's
 * proximity events, and shows each event that the user's positions trigger as a notification.
 */
internal class BackgroundServiceControllerImpl : BackgroundServiceController {

    private var subscription: Disposable? = null

    @Synchronized
    override fun start() {
        if (subscription != null) {
            return
        }

        subscription = LocationFactory.instance.proximityEventsHandler.dashboardProximityEvents
                .subscribe(onError = { subscription = null }, onNext = ::showNotification)
    }

    private fun showNotification(event: GalrivoProximityEvent) {
        // Events without notification info show nothing. A missing title or description becomes an
        // empty string.
        val info = event.notificationInfo ?: return
        val notificationHelper = CommonFactory.instance.notificationHelper
        val notification = notificationHelper.buildNotificationText(
                CommonFactory.instance.context, info.title ?: "", info.description ?: "")
        // The id comes from the event identifier's hash, so repeated events with one identifier
        // reuse the same notification id.
        notificationHelper.show(event.identifier.hashCode(), notification)
    }
}
