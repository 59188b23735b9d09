/*
 * Keeps dashboard events and app-added events apart: each set has its own stream and its own check
 * of which events a given position triggers.
 */
package com.galrivo.android.location.modules.proximity.foreground

import com.galrivo.android.common.model.ProximityEvent
import com.galrivo.android.common.reactive.Observable
import com.galrivo.android.common.sdk.model.GalrivoPosition
import com.galrivo.android.common.sdk.model.proximity.GalrivoProximityEvent

/**
 * Turns positions into the proximity events (the dashboard's and the app's own) that they
 * trigger.
 */
internal interface ProximityEventsHandler {
    val customProximityEvents: Observable<GalrivoProximityEvent>
    val dashboardProximityEvents: Observable<GalrivoProximityEvent>

    /**
     * Dashboard events arrive only as a collection here; custom ones come one at a time through
     * add and remove.
     */
    fun syncDashboardEvents(collection: Collection<ProximityEvent>)
    fun add(range: GalrivoProximityEvent)
    fun remove(rangeId: String)
    fun getCustomProximityEventsToTrigger(currentPosition: GalrivoPosition): List<GalrivoProximityEvent>
    fun getDashboardProximityEventsToTrigger(currentPosition: GalrivoPosition): List<GalrivoProximityEvent>
}
