/*
 * Holds one tracking event's identifier, optional category, label and interaction, and the time
 * the object was created.
 */
package com.galrivo.android.common.modules.tracking.events

import java.util.Date

class GalrivoTrackingEvent(
    val eventUuid: String,
    val category: String? = null,
    val label: String? = null,
    val interaction: String? = null
) {
    @Suppress("MemberVisibilityCanBePrivate")
    val timestamp: Date = Date()
}
