/*
 * Contract for adding and removing custom proximity events and for exposing a listener group that
 * receives them.
 */
package com.galrivo.android.location.sdk.controller.instance

import com.galrivo.android.common.sdk.listeners.group.Action1Group
import com.galrivo.android.common.sdk.model.proximity.GalrivoProximityEvent

interface CustomProximityEventsController {
    fun add(event: GalrivoProximityEvent)

    /**
     * Delegates to the id overload, so implementers handle removal by identifier only.
     */
    fun remove(event: GalrivoProximityEvent) {
        remove(event.identifier)
    }

    fun remove(eventId: String)

    fun onEvent(): Action1Group<GalrivoProximityEvent>
}
