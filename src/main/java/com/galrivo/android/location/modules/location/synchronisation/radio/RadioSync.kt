/*
 * Defines radio synchronisation: given a CoreWrapper, it yields results that bundle the beacon
 * filter settings, the proximity events and the raw radio map bytes.
 */
package com.galrivo.android.location.modules.location.synchronisation.radio

import com.galrivo.android.common.model.BeaconRegex
import com.galrivo.android.common.model.ProximityEvent
import com.galrivo.android.common.reactive.Observable
import com.galrivo.android.location.modules.fingerprinting.core.wrapper.CoreWrapper

interface RadioSync {

    fun synchronize(coreWrapper: CoreWrapper): Observable<SyncResult>

    data class SyncResult(val beaconRegex: BeaconRegex, val proximityEvents: List<ProximityEvent>, val radioMaps: List<ByteArray>)
}
