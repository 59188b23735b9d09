package com.estimote.proximity_sdk.monitoring.estimote_monitoring

import com.estimote.internal_plugins_api.scanning.EstimoteLocation
import com.estimote.proximity_sdk.exception.UnableToDetectMonitoringStateException
import com.estimote.proximity_sdk.monitoring.MonitoringUseCase
import com.estimote.proximity_sdk.monitoring.distance.FsplDistanceCalculator
import com.estimote.proximity_sdk.monitoring.state.MonitoringState
import com.estimote.proximity_sdk.monitoring.state.MonitoringStateChange
import com.estimote.proximity_sdk.monitoring.state.MonitoringStateChangeObserver
import com.estimote.proximity_sdk.monitoring.state.MonitoringStateObserver
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit

/**
 * Turns a scan stream into enter and exit callbacks for the one device whose id equals identifier.
 */
internal class EstimoteMonitoringUseCase(

    private val identifier: String,

    private val onEnterAction: (String) -> Unit,

    private val onExitAction: (String) -> Unit,

    private val onErrorAction: (Throwable) -> Unit,

    private val fsplDistanceCalculator: FsplDistanceCalculator,

    private val stateObserver: MonitoringStateObserver,

    private val stateChangeObserver: MonitoringStateChangeObserver,

    private val exitTimeoutValue: Long,

    private val exitTimeoutUnit: TimeUnit

) : MonitoringUseCase<EstimoteLocation> {

    override fun run(scan: Observable<EstimoteLocation>): Disposable {

        // filter packets only from Estimote device with given deviceId

        val packets = filterPacketsMatchingMonitoringId(scan)

        // create Observable stream with distance values from each packet

        val distances = calculateDistance(packets)

        // create Observable stream with new state calculated from distance value, or from a timeout event
        // emitted when no packets from beacon were received within exit timeout

        val states = distances
                .emitTimeoutEventWhenNoDataScanned()
                .calculateNewStateForDistance()

        // create Observable stream with state changes calculated
        // from transition between old and new state

        val stateChanges = states.calculateStateChange()

        // execute all above Observable stream operations on BG thread

        // deliver all function calls on Main thread to communicate with UI without blocking the "BG thread"

        val stateChangeOnMainThread = notifyOnMainThread(executeInBackground(stateChanges))

        // set additional callback that will be called when the stream is disposed while being inside the zone;
        // the exit event can no longer be detected then, so an error is reported

        val monitoringIsStoppedInsideZoneEvent = invokeOnErrorWhenMonitoringIsStoppedInside(stateChangeOnMainThread)

        // subscribe and run all functions listed above execution order is from top to bottom

        return monitoringIsStoppedInsideZoneEvent.invokeActionsIfThereIsStateChange()
    }

    private fun filterPacketsMatchingMonitoringId(scan: Observable<EstimoteLocation>): Observable<EstimoteLocation> {
        return scan
            .filter { it.deviceId.compareTo(identifier, true) == 0 }
    }

    private fun calculateDistance(scan: Observable<EstimoteLocation>): Observable<Double> {
        return scan
                .map { fsplDistanceCalculator.calculateDistance(it.rssi, it.measuredPower) }
    }

    /**
     * A timeout event is treated as an infinite distance.
     */
    private fun Observable<Event>.calculateNewStateForDistance(): Observable<MonitoringState> {
        return map {
            return@map when (it) {
                is Event.ScanEvent -> {
                    stateObserver.stateForDistance(it.distance)
                }
                is Event.TimeoutEvent -> {
                    // Double.MAX_VALUE is beyond any upper threshold, so a timeout is read as the
                    // beacon being out of range.
                    stateObserver.stateForDistance(Double.MAX_VALUE)
                }
            }
        }
    }

    /**
     *  Wraps each distance in a scan event and emits a timeout event when no distance
     *  appears in the stream within the exit timeout.
     */
    private fun Observable<Double>.emitTimeoutEventWhenNoDataScanned(): Observable<Event> {
        // share() lets the scan-event branch and the debounce branch use one upstream subscription
        // instead of subscribing to the scan twice.
        val distance = share()

        return distance
            .map<Event> { Event.ScanEvent(it) }
            .mergeWith(
                distance
                    .debounce(exitTimeoutValue, exitTimeoutUnit)
                    .map { Event.TimeoutEvent() }
                    .onErrorResumeNext(Observable.empty())
            )
    }

    private fun Observable<MonitoringState>.calculateStateChange(): Observable<MonitoringStateChange> {
        // The change observer keeps the previous state, so each new state yields a change relative
        // to the one before it.
        return map { stateChangeObserver.getChangeForNewState(it) }
    }

    private fun invokeOnErrorWhenMonitoringIsStoppedInside(changes: Observable<MonitoringStateChange>): Observable<MonitoringStateChange> {
        return changes.doOnDispose {
            // Probing with OUTSIDE returns EXITED only when the last known state was inside; this
            // probe also feeds OUTSIDE into the change observer.
            if (stateChangeObserver.getChangeForNewState(MonitoringState.OUTSIDE) == MonitoringStateChange.EXITED) {
                onErrorAction(UnableToDetectMonitoringStateException(identifier,
                        "Monitoring stopped while being inside one of the zones. From now on it is impossible to tell when the user exits the zone. You should handle this case properly in your App logic."))
            }
        }
    }

    private fun Observable<MonitoringStateChange>.invokeActionsIfThereIsStateChange(): Disposable {
        return subscribe({
            // Only ENTERED and EXITED reach the callbacks; any other change is ignored.
            when (it) {
                MonitoringStateChange.ENTERED ->  onEnterAction(identifier)
                MonitoringStateChange.EXITED -> onExitAction(identifier)
                else -> Unit
            }
        }, {
            // Any error that reaches the subscriber ends the stream; no further enter or exit
            // events follow.
            onErrorAction(it)
        })
    }

    /**
     * subscribeOn places the upstream subscription, filtering and mapping on the io scheduler.
     */
    private fun <T> executeInBackground(source: Observable<T>) = source.subscribeOn(Schedulers.io())
    /**
     * Everything after observeOn, including the doOnDispose check and the callbacks, runs on the
     * Android main thread.
     */
    private fun <T> notifyOnMainThread(source: Observable<T>) = source.observeOn(AndroidSchedulers.mainThread())

    /**
     * A sealed type lets calculateNewStateForDistance's when cover both event kinds without an
     * else branch.
     */
    private sealed class Event{
        data class ScanEvent(val distance: Double): Event()
        class TimeoutEvent: Event()
    }
}
