/*
 * Turns a list of proximity zones into a running monitor whose lifetime is tied to an Observable
 * subscription. The repository is initialised first, then contexts for every zone tag are fetched
 * and merged. An empty result fails the chain. Otherwise each zone is wrapped with its matching
 * contexts, reported to analytics and registered on the monitor before it starts. Disposing the
 * returned Observable stops the monitor.
 */
package com.estimote.proximity_sdk.proximity

import com.estimote.internal_plugins_api.analytics.proximity.ProximityAnalyticsReporter
import com.estimote.proximity_sdk.exception.NoContextForGivenZonesException
import com.estimote.proximity_sdk.monitoring.EstimoteMonitor
import com.estimote.proximity_sdk.monitoring.MonitoringZone
import com.estimote.proximity_sdk.proximity.repository.ProximityRepository
import com.estimote.proximity_sdk.proximity.state.ZoneStateChangeDetector
import com.wafel.skald.api.createLogger

import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.Single

internal class ProximityObservationUseCase(
        private val monitor: EstimoteMonitor,
        private val proximityRepository: ProximityRepository,
        private val proximityAnalyticsReporter: ProximityAnalyticsReporter,
        private val onErrorAction: (Throwable) -> Unit
) {

    private val logger = createLogger(this::class.java)

    /**
     * The steps run in sequence, so zones are always added to the monitor before start() is
     * called. Any error surfaces as an onError of the returned Observable.
     */
    fun run(proximityZones: List<ProximityZone>): Observable<EstimoteMonitor.Handler> = proximityRepository.init()
            .getProximityContextFromRepository(proximityZones)
            .invokeOnErrorWhenNoContextForGivenZones()
            .createMonitoringZonesFromProximityZones(proximityZones, onErrorAction)
            .sendProximityUsageMetrics()
            .addMonitoringRulesToMonitor()
            .map { it.start() }
            .stopMonitoringWhenDisposed()

    private fun Completable.getProximityContextFromRepository(proximityZones: List<ProximityZone>): Single<List<ProximityContext>> {
        // Each tag is looked up on its own. Zones that share a tag each add their own result, so
        // the merged list can hold the same contexts twice.
        val listOfObservables = proximityZones
                .map { proximityRepository.getContextListForTag(it.tag) }
        // The lists are concatenated in the order the lookups finish, not in zone order. With no
        // zones the seed emptyList is emitted, which then fails the next step.
        return andThen(Single.merge(listOfObservables)
                .reduce(emptyList()) { t1: List<ProximityContext>, t2: List<ProximityContext> -> t1 + t2 })
    }

    private fun Single<List<ProximityContext>>.invokeOnErrorWhenNoContextForGivenZones(): Single<List<ProximityContext>> {
        return doOnSuccess {
            // The check covers all zones together. Tags "a" with 2 contexts and "b" with 0 give 2
            // and pass, so zone "b" is built with an empty list.
            if (it.isEmpty()) {
                val message = "No beacons for given tag values. " +
                        "Make sure you've entered tag names correctly, " +
                        "your app has network connection available (at least once), " +
                        "and tags are correctly assigned to your beacons in Estimote Cloud."
                logger.warn(message)
                // Throwing inside doOnSuccess turns the success into an error signal, which skips
                // every later step.
                throw NoContextForGivenZonesException(message)
            }
        }
    }

    private fun Single<List<ProximityContext>>.createMonitoringZonesFromProximityZones(proximityZones: List<ProximityZone>, onErrorAction: (Throwable) -> Unit): Single<List<MonitoringZone<String>>> {
        return map { proximityContexts ->
            proximityZones.map { proximityZone ->
                val proximityContextForGivenZone = proximityContexts.filter { it.tag == proximityZone.tag }

                MonitoringZoneProximityDecorator(
                        proximityZone,
                        proximityContextForGivenZone,
                        ZoneStateChangeDetector { it.tag == proximityZone.tag },
                        onErrorAction,
                        proximityAnalyticsReporter
                )
            }
        }
    }

    private fun Single<List<MonitoringZone<String>>>.addMonitoringRulesToMonitor(): Single<EstimoteMonitor> {
        return map { monitoringRules ->
            monitoringRules.forEach { monitor.addMonitoringZone(it) }
            monitor
        }
    }

    private fun Single<List<MonitoringZone<String>>>.sendProximityUsageMetrics(): Single<List<MonitoringZone<String>>> {
        return map {
            // Each zone reports at most its first 20 identifiers. The cast assumes they are
            // Strings.
            it.forEach { zone -> zone.identifiers.take(20).forEach { proximityAnalyticsReporter.reportStartMonitoringForIdentifier(it as String) } }
            it
        }
    }


    private fun Single<EstimoteMonitor.Handler>.stopMonitoringWhenDisposed(): Observable<EstimoteMonitor.Handler> {
        // The inner Observable never emits or completes. Its only effect is to call handler.stop()
        // when the subscriber disposes.
        return flatMapObservable { handler ->
            Observable.create<EstimoteMonitor.Handler> { emitter ->
                emitter.setCancellable { handler.stop() }
            }
        }
    }
}
