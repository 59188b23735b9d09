// Stand-in for the Estimote plugin API (internal_plugins_api, not served): the analytics reporter
// and the event type that the proximity SDK's analytics cloud posts.
package com.estimote.internal_plugins_api.analytics.proximity

interface ProximityAnalyticsReporter {
    fun reportStartMonitoringForIdentifier(identifier: String)
}

data class ProximityAnalyticsEvent(
    val eventType: EventType,
    val packetType: PacketType,
    val packetIdentifier: String,
    val expectedDistance: Double,
    val isInForeground: Boolean,
    val distinctId: String,
    val timestampMillis: Long
) {
    enum class EventType { ENTER, EXIT }
    enum class PacketType { ESTIMOTE_LOCATION, ESTIMOTE_SECURE }
}
