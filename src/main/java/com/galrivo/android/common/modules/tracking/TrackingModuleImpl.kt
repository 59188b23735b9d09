/*
 * Creates the EventTrackerImpl once through provideSingleton, with its default Config.
 */
package com.galrivo.android.common.modules.tracking

import com.galrivo.android.common.factory.provideSingleton

class TrackingModuleImpl : TrackingModule {
    override val eventTracker: EventTracker by provideSingleton { EventTrackerImpl(EventTrackerImpl.Config()) }
}
