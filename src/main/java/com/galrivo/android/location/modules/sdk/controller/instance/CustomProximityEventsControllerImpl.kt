/*
 * Passes the public custom proximity events calls straight to the factory's shared proximity
 * handler, and exposes that handler's custom event stream as a listener group.
 */
package com.galrivo.android.location.modules.sdk.controller.instance

import com.galrivo.android.common.reactive.extensions.toAction1Group
import com.galrivo.android.common.sdk.listeners.group.Action1Group
import com.galrivo.android.common.sdk.model.proximity.GalrivoProximityEvent
import com.galrivo.android.location.LocationFactory
import com.galrivo.android.location.sdk.controller.instance.CustomProximityEventsController

internal class CustomProximityEventsControllerImpl : CustomProximityEventsController {

    /**
     * Fetched once when the controller is built, so the factory must already be set up at that
     * point.
     */
    private val proximityEventsHandler = LocationFactory.instance.proximityEventsHandler

    override fun add(event: GalrivoProximityEvent) {
        proximityEventsHandler.add(event)
    }

    override fun remove(eventId: String) {
        proximityEventsHandler.remove(eventId)
    }

    override fun onEvent(): Action1Group<GalrivoProximityEvent> = proximityEventsHandler.customProximityEvents.toAction1Group()
}
