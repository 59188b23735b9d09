/*
 * Collects proximity zones and hands them to a use case that does the observing. Each add call
 * returns the same observer, so calls can be chained. start subscribes to the use case on the
 * computation scheduler and delivers results on the Android main thread. It ignores emitted
 * values, passes errors to the supplied action and returns a handler that wraps the subscription.
 */
package com.estimote.proximity_sdk.proximity

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

internal class EstimoteProximityObserver(
    private val proximityObservationUseCase: ProximityObservationUseCase,
    private val onErrorAction: (Throwable) -> Unit
) : ProximityObserver {

    /**
     * There is no duplicate check, so a zone added twice is kept as two entries.
     */
    private var listOfZones = mutableListOf<ProximityZone>()

    override fun addProximityZone(proximityZone: ProximityZone): ProximityObserver {
        listOfZones.add(proximityZone)
        return this
    }

    override fun addProximityZones(vararg proximityZones: ProximityZone): ProximityObserver {
        for (zone in proximityZones) {
            listOfZones.add(zone)
        }
        return this
    }

    override fun addProximityZones(proximityZones: List<ProximityZone>): ProximityObserver {
        listOfZones.addAll(proximityZones)
        return this
    }

    override fun start(): ProximityObserver.Handler {

        return proximityObservationUseCase
            .run(listOfZones)
            .subscribeOn(Schedulers.computation())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { },
                { onErrorAction(it) }
            )
            .wrapInHandler()
    }

    override fun zoneBuilder(): EstimoteProximityZone.TagBuilder {
        return EstimoteProximityZone.TagBuilder()
    }

    private fun Disposable.wrapInHandler(): RxHandler {
        return RxHandler(this)
    }

}
