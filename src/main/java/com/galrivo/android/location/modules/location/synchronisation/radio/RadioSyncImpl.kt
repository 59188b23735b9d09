/*
 * Fetches beacon types, proximity events and radio maps from their APIs and merges them into
 * SyncResult values. Each result is then applied in doOnNext: it stores the BSSID regex, sets the
 * filters on both BLE discovery controllers, syncs dashboard proximity events and builds the core
 * service from the radio maps. The APIs and handlers are looked up once, when the instance is
 * constructed.
 */
package com.galrivo.android.location.modules.location.synchronisation.radio

import com.galrivo.android.common.CommonFactory
import com.galrivo.android.common.model.BeaconRegex
import com.galrivo.android.common.model.ProximityEvent
import com.galrivo.android.common.reactive.Observable
import com.galrivo.android.common.reactive.filterNotNull
import com.galrivo.android.common.reactive.mapList
import com.galrivo.android.common.reactive.ungroupItems
import com.galrivo.android.location.LocationFactory
import com.galrivo.android.location.modules.fingerprinting.core.wrapper.CoreWrapper
import com.galrivo.android.location.modules.location.synchronisation.radio.RadioSync.SyncResult

internal class RadioSyncImpl : RadioSync {

    private val foregroundProximityEventsHandler = LocationFactory.getInstance().proximityEventsHandler
    private val beaconTypesApi = CommonFactory.getInstance().beaconTypesApi
    private val radioMapsApi = LocationFactory.getInstance().radioMapsApi

    private val proximityEventsApi = CommonFactory.getInstance().proximityEventsApi
    private val proximitySettings = LocationFactory.getInstance().proximitySettings

    override fun synchronize(coreWrapper: CoreWrapper): Observable<SyncResult>{
        // radiomapsList is a getter, so each call to synchronize builds a new chain of radio map
        // requests.
        return combine(beaconTypesApi.beaconTypes, proximityEventsApi.getProximityEvents(), radiomapsList)
                .doOnNext {
                    // A null bssidRegex is stored as an empty string.
                    proximitySettings.beaconRegex.set(it.beaconRegex.bssidRegex ?: "")
                    val locationComponent = LocationFactory.getInstance()
                    // The balanced and the low-power controllers get the same compiled pattern.
                    locationComponent.filteredBleDiscoveryControllerBalanced.bssidFilter = it.beaconRegex.compiledBssidPattern
                    locationComponent.filteredBleDiscoveryControllerLowPower.bssidFilter = it.beaconRegex.compiledBssidPattern
                    foregroundProximityEventsHandler.syncDashboardEvents(it.proximityEvents)
                    // The radio maps are copied into a new ArrayList before they are passed to the
                    // core service.
                    coreWrapper.createCoreService(ArrayList(it.radioMaps))
                }
    }

    private fun combine(beaconTypes: Observable<BeaconRegex>, proximityEvents : Observable<MutableList<ProximityEvent>>, radiomapsList: Observable<List<ByteArray>>) : Observable<SyncResult>{
        // The first combineLatest pairs beacon types with events. The second adds the radio maps,
        // and SyncResult takes its fields from the pair's first and second.
        return beaconTypes.combineLatest(proximityEvents).combineLatest(radiomapsList) { beaconsAndEvents, radioMaps ->
            SyncResult(beaconsAndEvents.first, beaconsAndEvents.second, radioMaps)
        }
    }

    /**
     * Fetches the map list and splits it into single items. Entries whose uuid is null are
     * dropped, and each remaining map is downloaded by uuid. The maps are then regrouped into one
     * list that keeps only each map's bytes.
     */
    private val radiomapsList: Observable<List<ByteArray>>
        get() = radioMapsApi
                .getList()
                .ungroupItems()
                .map { it.uuid }
                .filterNotNull()
                .flatMap { radioMapsApi.getMap(it) }
                .groupItems()
                .mapList { it.bytes }
}
