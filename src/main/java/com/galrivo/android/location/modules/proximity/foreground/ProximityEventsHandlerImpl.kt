/*
 * Tracks which proximity regions hold the current position and turns each position change into
 * enter and exit events. There are two sources of regions. Dashboard regions are replaced as a
 * whole by syncDashboardEvents, and custom regions are added and removed by identifier. On each
 * position, the region check runs against a set of active region ids. For custom regions that set
 * lives in memory; for dashboard regions it is read from proximitySettings and written back, so it
 * outlasts this object. Both public Observables map positionChanges through these checks, flatten
 * the lists, and deliver the events on the main-thread scheduler.
 */
package com.galrivo.android.location.modules.proximity.foreground

import android.content.Context

import com.galrivo.android.common.CommonFactory
import com.galrivo.android.common.model.ProximityEvent
import com.galrivo.android.common.reactive.Observable
import com.galrivo.android.common.reactive.ungroupItems
import com.galrivo.android.common.sdk.model.GalrivoPosition
import com.galrivo.android.common.sdk.model.proximity.GalrivoProximityEvent
import com.galrivo.android.location.LocationFactory
import com.galrivo.android.location.modules.proximity.background.settings.ProximitySettings

import java.util.Collections
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArraySet

internal class ProximityEventsHandlerImpl(internal val context: Context): ProximityEventsHandler {

    private val proximitySettings: ProximitySettings = LocationFactory.instance.proximitySettings

    /**
     * Proximity events received from the dashboard.
     */
    private val events: MutableCollection<GalrivoProximityEvent> = CopyOnWriteArraySet()

    /**
     * Custom proximity events added by the client, keyed by identifier.
     */
    private val customEvents: MutableMap<String, GalrivoProximityEvent> = ConcurrentHashMap()

    /**
     * Custom regions the client is currently in.
     */
    private val activeCustomRegions: MutableSet<String> = Collections.newSetFromMap(ConcurrentHashMap())

    override fun syncDashboardEvents(collection: Collection<ProximityEvent>) {
        events.clear()
        events.addAll(collection.map {
            it.asGalrivoProximityEvent()
        })
    }

    override fun add(range: GalrivoProximityEvent) {
        // An event with an existing identifier replaces the earlier one.
        customEvents[range.identifier] = range
    }

    override fun remove(rangeId: String) {
        customEvents.remove(rangeId)
    }

    /**
     * A region is entered when the position is inside it, on its building and map, and its id is
     * not yet active. It is exited when either check fails and its id is active. Example: outside
     * → inside reports an enter, inside → inside reports nothing, and inside → outside reports an
     * exit.
     */
    override fun getCustomProximityEventsToTrigger(currentPosition: GalrivoPosition): List<GalrivoProximityEvent> {
        val enterCustomRegions = HashSet<GalrivoProximityEvent>()
        val exitCustomRegions = HashSet<GalrivoProximityEvent>()

        customEvents.entries.forEach { entry ->
            val region = entry.value

            val contains = region.contains(currentPosition.coordinates)
            val mapInsideRegion = region.isForBuildingAndMap(currentPosition.buildingUuid, currentPosition.mapUuid)

            if (contains && mapInsideRegion) {
                if (!activeCustomRegions.contains(region.identifier)) {
                    // enter
                    enterCustomRegions.add(region)
                }
            } else {
                if (activeCustomRegions.contains(region.identifier)) {
                    // exit
                    exitCustomRegions.add(region)
                }
            }
        }

        // The active set changes only after the loop, so every decision in this call uses the
        // state left by the previous call.
        activeCustomRegions.addAll(enterCustomRegions.map { it.identifier })
        activeCustomRegions.removeAll(exitCustomRegions.map { it.identifier })

        // Entered regions with an ENTER or ENTER_EXIT trigger and exited regions with an EXIT or
        // ENTER_EXIT trigger are returned. Entered regions come first in the list.
        return enterCustomRegions.filter { it.trigger != GalrivoProximityEvent.Trigger.EXIT } +
                exitCustomRegions.filter { it.trigger != GalrivoProximityEvent.Trigger.ENTER }
    }

    override fun getDashboardProximityEventsToTrigger(currentPosition: GalrivoPosition): List<GalrivoProximityEvent> {
        // A mutable copy, so the stored set changes only at the set() call below. When nothing is
        // stored, the set starts empty, and every region holding the position counts as entered.
        val activeRegions = proximitySettings.activeRegions.getOrDefault(null)?.toMutableSet() ?: HashSet()

        val enterRegions = HashSet<GalrivoProximityEvent>()
        val exitRegions = HashSet<GalrivoProximityEvent>()

        events.forEach { region ->
            val contains = region.contains(currentPosition.coordinates)
            val mapInsideRegion = region.isForBuildingAndMap(currentPosition.buildingUuid, currentPosition.mapUuid)

            if (contains && mapInsideRegion) {
                if (!activeRegions.contains(region.identifier)) {
                    // enter
                    enterRegions.add(region)
                }
            } else {
                if (activeRegions.contains(region.identifier)) {
                    // exit
                    exitRegions.add(region)
                }
            }
        }

        // update active regions
        activeRegions.addAll(enterRegions.map { it.identifier })
        activeRegions.removeAll(exitRegions.map { it.identifier })

        // A region with an EXIT trigger is still marked active on entering but is not returned
        // until it is left.
        val regionsToTrigger = enterRegions.filter { it.trigger != GalrivoProximityEvent.Trigger.EXIT } +
                exitRegions.filter { it.trigger != GalrivoProximityEvent.Trigger.ENTER }

        // Persisting the set lets the next call, even from a new instance, tell entries from
        // exits.
        proximitySettings.activeRegions.set(activeRegions)

        return regionsToTrigger
    }

    /**
     * share() lets all subscribers use one upstream run. This matters because
     * getCustomProximityEventsToTrigger updates activeCustomRegions; with separate subscriptions
     * it would run once per subscriber for each position, and every run after the first would see
     * no change.
     */
    override val customProximityEvents: Observable<GalrivoProximityEvent> =
            LocationFactory.instance.positionChanges
                    .map {
                        // The cast assumes every item from positionChanges is an
                        // GalrivoPosition.
                        getCustomProximityEventsToTrigger(it as GalrivoPosition)
                    }
                    .ungroupItems()
                    .observeOn(CommonFactory.instance.mainThreadScheduler)
                    .doOnNext { }
                    .share()

    /**
     * Runs the same pipeline for dashboard regions, whose active state is kept in
     * proximitySettings rather than in memory.
     */
    override val dashboardProximityEvents: Observable<GalrivoProximityEvent> =
            LocationFactory.instance.positionChanges
                    .map {
                        getDashboardProximityEventsToTrigger(it as GalrivoPosition)
                    }
                    .ungroupItems()
                    .observeOn(CommonFactory.instance.mainThreadScheduler)
                    .doOnNext { }
                    .share()

}
