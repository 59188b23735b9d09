/*
 * Exposes the current position to SDK callers in two ways: as the last value held by the position
 * bus, and as a shared, main-thread listener group built from the position change stream. That
 * stream is filtered by map and coordinates, so listeners are not called for positions that are
 * equal in those two respects.
 */
package com.galrivo.android.location.modules.sdk.controller.instance

import com.galrivo.android.common.CommonFactory
import com.galrivo.android.common.model.position.Position
import com.galrivo.android.common.reactive.Observable
import com.galrivo.android.common.reactive.extensions.toAction1Group
import com.galrivo.android.common.sdk.listeners.group.Action1Group
import com.galrivo.android.common.sdk.model.GalrivoPosition
import com.galrivo.android.location.LocationFactory
import com.galrivo.android.location.sdk.controller.instance.PositionController

internal class PositionControllerImpl : PositionController {

    private val onChange = LocationFactory.instance.positionChanges
        .distinctUntilMapChangedOrDistance()
        .observeOn(CommonFactory.instance.mainThreadScheduler)
        .share()
        .toAction1Group()

    /**
     * Returns null when the bus holds no position yet.
     */
    override fun latest(): GalrivoPosition? {
        return LocationFactory.instance.positionBus.last as GalrivoPosition?
    }

    /**
     * The cast relies on every emitted Position also being an GalrivoPosition.
     */
    override fun onChange(): Action1Group<GalrivoPosition> = onChange as Action1Group<GalrivoPosition>

    /**
     * The predicate compares only the map uuid and coordinates, so differences in other Position
     * fields do not enter into it.
     */
    private fun Observable<Position>.distinctUntilMapChangedOrDistance(): Observable<Position> {
        return distinctUntil { previous, current ->
            previous.mapUuid != current.mapUuid || previous.coordinates != current.coordinates
        }
    }
}
