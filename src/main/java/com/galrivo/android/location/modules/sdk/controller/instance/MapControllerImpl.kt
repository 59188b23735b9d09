/*
 * Exposes the building and map of the current position. It offers the latest value read from the
 * position bus, plus a listener group that fires when that pair changes.
 */
package com.galrivo.android.location.modules.sdk.controller.instance

import com.galrivo.android.common.CommonFactory
import com.galrivo.android.common.model.position.Position
import com.galrivo.android.common.reactive.extensions.toAction1Group
import com.galrivo.android.common.sdk.listeners.group.Action1Group
import com.galrivo.android.common.sdk.model.GalrivoMapIdentifier
import com.galrivo.android.location.LocationFactory
import com.galrivo.android.location.sdk.controller.instance.MapController

internal class MapControllerImpl : MapController {

    /**
     * Emits only when the building or map uuid pair differs from the previous one, delivers on the
     * main thread, and is shared so that all listeners use one upstream subscription.
     */
    private val onChange = LocationFactory.instance.positionChanges
        .map { GalrivoMapIdentifier(it.buildingUuid, it.mapUuid) }
        .distinctUntilChanged()
        .observeOn(CommonFactory.instance.mainThreadScheduler)
        .share()
        .toAction1Group()

    /**
     * Returns null when the bus holds no position yet.
     */
    override fun latest(): GalrivoMapIdentifier? {
        return (LocationFactory.instance.positionBus.last as Position?)
            ?.let { GalrivoMapIdentifier(it.buildingUuid, it.mapUuid) }
    }

    override fun onChange(): Action1Group<GalrivoMapIdentifier> = onChange
}
