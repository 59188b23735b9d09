/*
 * Builds a tracking event from a UUID, label, category and interaction, and queues it on the
 * shared event tracker under the "events" name.
 */
package com.galrivo.android.common.sdk.tracking

import com.galrivo.android.common.CommonFactory
import com.galrivo.android.common.modules.tracking.EventTracker
import com.galrivo.android.common.modules.tracking.events.GalrivoTrackingEvent

class EventTrackingControl {

    private val eventTracker = CommonFactory.instance.eventTracker

    fun track(eventUuid: String, label: String?, category: String?, interaction: String? = "view") {
        // The event constructor takes category before label, the reverse of this method's
        // parameter order.
        val trackingEvent = GalrivoTrackingEvent(eventUuid, category, label, interaction)
        eventTracker.add(EventTracker.Event("events", trackingEvent))
    }
}
