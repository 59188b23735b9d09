/*
 * Contract exposing the event tracker to other modules.
 */
package com.galrivo.android.common.modules.tracking

interface TrackingModule {
    val eventTracker: EventTracker
}
