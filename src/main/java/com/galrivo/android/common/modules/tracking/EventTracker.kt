/*
 * Contract for handing events, each with a type key and a payload, to a tracker.
 */
package com.galrivo.android.common.modules.tracking

/**
 * Queues events to be sent to the platform; events are grouped by their type key.
 */
interface EventTracker {
    fun add(event: Event)

    data class Event(val typeKey: String, val eventObject: Any)
}
