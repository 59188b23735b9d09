/*
 * Checks the monitoring pipeline piece by piece: signal strength to distance, a zone size to two
 * distance thresholds, distances to INSIDE, BORDER or OUTSIDE, and those states to enter and exit
 * changes. It then runs the whole use case and the secure packet resolver on a stream of packets.
 * Rx schedulers are swapped for virtual time before every test and restored after it, so timeouts
 * move only when the test advances the TestScheduler.
 */
package com.estimote.proximity_sdk

import com.estimote.internal_plugins_api.scanning.EstimoteLocation
import com.estimote.internal_plugins_api.scanning.EstimoteSecure
import com.estimote.internal_plugins_api.scanning.MacAddress
import com.estimote.proximity_sdk.monitoring.distance.FsplDistanceCalculator
import com.estimote.proximity_sdk.monitoring.estimote_monitoring.EstimoteMonitoringThresholdFormula
import com.estimote.proximity_sdk.monitoring.estimote_monitoring.EstimoteMonitoringUseCaseFactory
import com.estimote.proximity_sdk.monitoring.state.MonitoringState
import com.estimote.proximity_sdk.monitoring.state.MonitoringStateChange
import com.estimote.proximity_sdk.monitoring.state.MonitoringStateChangeObserver
import com.estimote.proximity_sdk.monitoring.state.MonitoringStateObserver
import com.estimote.proximity_sdk.proximity.cloud.SecureCloud
import com.estimote.proximity_sdk.proximity.cloud.model.ResolvedEstimoteLocation
import com.estimote.proximity_sdk.proximity.cloud.resolver.EstimoteLocationSecurePacketResolver
import io.reactivex.Single
import io.reactivex.android.plugins.RxAndroidPlugins
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.Schedulers
import io.reactivex.schedulers.TestScheduler
import io.reactivex.subjects.PublishSubject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import java.util.concurrent.TimeUnit

class MonitoringRulesTest {

    private val time = TestScheduler()

    @Before
    fun virtualTime() {
        // Anything scheduled on the io or computation scheduler now waits until triggerActions or
        // advanceTimeBy is called on time.
        RxJavaPlugins.setIoSchedulerHandler { time }
        RxJavaPlugins.setComputationSchedulerHandler { time }
        // Main-thread work runs at once on the calling thread, so callbacks land before the next
        // assertion; both the init handler and the regular handler are set, so this holds
        // whichever one is consulted.
        RxAndroidPlugins.setInitMainThreadSchedulerHandler { Schedulers.trampoline() }
        RxAndroidPlugins.setMainThreadSchedulerHandler { Schedulers.trampoline() }
    }

    @After
    fun realTime() {
        // Restores the default schedulers so that virtual time does not leak into other test
        // classes running in the same JVM.
        RxJavaPlugins.reset()
        RxAndroidPlugins.reset()
    }

    @Test
    fun distanceAndThresholdsDecideTheState() {
        val distance = FsplDistanceCalculator()
        // The three pairs fit 10^((measuredPower − rssi) / 20) metres: (−55 + 75) / 20 = 1 gives
        // 10 m, equal values give 1 m, and −20 / 20 gives 0.1 m.
        assertEquals(10.0, distance.calculateDistance(-75, -55), 1e-9)
        assertEquals(1.0, distance.calculateDistance(-60, -60), 1e-9)
        assertEquals(0.1, distance.calculateDistance(-40, -60), 1e-9)

        val far = EstimoteMonitoringThresholdFormula(5.0)
        // A zone of 5.0 yields 4.0 and 10.0, that is 0.8 times and 2 times the size, so the 1.0
        // zone below gives 0.8 and 2.0.
        assertEquals(4.0, far.lowerDistanceThreshold, 1e-9)
        assertEquals(10.0, far.upperDistanceThreshold, 1e-9)

        val near = EstimoteMonitoringThresholdFormula(1.0)
        val states = MonitoringStateObserver(near.lowerDistanceThreshold, near.upperDistanceThreshold)
        // INSIDE lies strictly below the lower threshold and OUTSIDE strictly above the upper one;
        // both thresholds themselves count as BORDER.
        assertEquals(MonitoringState.INSIDE, states.stateForDistance(0.79))
        assertEquals(MonitoringState.BORDER, states.stateForDistance(0.8))
        assertEquals(MonitoringState.BORDER, states.stateForDistance(2.0))
        assertEquals(MonitoringState.OUTSIDE, states.stateForDistance(2.01))
    }

    @Test
    fun theBorderNeitherEntersNorExitsTwice() {
        val changes = MonitoringStateChangeObserver()
        // BORDER only keeps the previous state: the first BORDER enters nothing, BORDER after
        // INSIDE exits nothing, and a repeated OUTSIDE exits only once.
        val seen = listOf(MonitoringState.BORDER, MonitoringState.INSIDE, MonitoringState.BORDER, MonitoringState.INSIDE,
                MonitoringState.BORDER, MonitoringState.OUTSIDE, MonitoringState.OUTSIDE)
                .map { changes.getChangeForNewState(it) }
        assertEquals(listOf(MonitoringStateChange.NO_CHANGE, MonitoringStateChange.ENTERED, MonitoringStateChange.NO_CHANGE,
                MonitoringStateChange.NO_CHANGE, MonitoringStateChange.NO_CHANGE, MonitoringStateChange.EXITED,
                MonitoringStateChange.NO_CHANGE), seen)
    }

    @Test
    fun aBeaconThatFallsSilentExitsAfterTheExitTimeout() {
        val events = mutableListOf<String>()
        val scan = PublishSubject.create<EstimoteLocation>()
        // Watches aa11 in a 1.0 zone with a 30 s exit timeout; triggerActions runs whatever the
        // use case scheduled for time zero, before any packet is published.
        val monitoring = EstimoteMonitoringUseCaseFactory(30, TimeUnit.SECONDS)
                .create("aa11", EstimoteMonitoringThresholdFormula(1.0), { events += "enter $it" }, { events += "exit $it" }, { events += "error" })
                .run(scan)
        time.triggerActions()

        // The upper-case identifier still counts as aa11, while bb22 is ignored; near's distance
        // of about 0.56 m is under 0.8, so this packet enters.
        scan.onNext(near("AA11"))
        scan.onNext(near("bb22"))
        time.advanceTimeBy(29, TimeUnit.SECONDS)
        assertEquals(listOf("enter aa11"), events)
        // A fresh packet restarts the timeout: 29 s later there is still no exit, and the exit
        // comes exactly 30 s after this packet.
        scan.onNext(near("aa11"))
        time.advanceTimeBy(29, TimeUnit.SECONDS)
        assertEquals(listOf("enter aa11"), events)
        time.advanceTimeBy(1, TimeUnit.SECONDS)
        assertEquals(listOf("enter aa11", "exit aa11"), events)

        // Disposing after the exit adds no further event.
        monitoring.dispose()
        assertEquals(listOf("enter aa11", "exit aa11"), events)
    }

    @Test
    fun stoppingWhileInsideReportsThatTheExitCanNoLongerBeTold() {
        val events = mutableListOf<String>()
        val scan = PublishSubject.create<EstimoteLocation>()
        val monitoring = EstimoteMonitoringUseCaseFactory(30, TimeUnit.SECONDS)
                .create("aa11", EstimoteMonitoringThresholdFormula(1.0), { events += "enter" }, { events += "exit" }, { events += "error" })
                .run(scan)
        time.triggerActions()
        scan.onNext(near("aa11"))
        time.triggerActions()
        // Disposed while still inside, the use case calls the error callback, since the exit can
        // no longer be reported.
        monitoring.dispose()
        assertEquals(listOf("enter", "error"), events)
    }

    @Test
    fun securePacketsAreResolvedOncePerPayloadAndCarryTheirOwnSignal() {
        val requests = mutableListOf<String>()
        val cloud = object : SecureCloud<ResolvedEstimoteLocation> {
            override fun resolvePacket(packet: EstimoteSecure): Single<ResolvedEstimoteLocation> {
                // Each lookup is logged as the payload in hex, so the list shows how many times
                // each payload reached the cloud.
                requests += packet.payload.joinToString("") { "%02x".format(it) }
                // Only payloads starting with 0x0a resolve and any other fails, which shows that
                // one failed lookup does not end the stream.
                return if (packet.payload[0] == 0x0a.toByte()) Single.just(object : ResolvedEstimoteLocation {
                    override val deviceId = "aa11"
                    override val protocolVersion = 12
                    override val measuredPower = -62
                    override val channel = 38
                }) else Single.error(IllegalStateException("unknown payload"))
            }
        }
        val frames = PublishSubject.create<EstimoteSecure>()
        val resolved = mutableListOf<EstimoteLocation>()
        EstimoteLocationSecurePacketResolver(cloud, 300, TimeUnit.SECONDS, 30, TimeUnit.SECONDS)
                .resolveEstimoteLocation(frames)
                .subscribe { resolved += it }
        // The frames share one MAC address and differ only in their first payload byte and their
        // signal strength.
        fun frame(payload: Int, rssi: Int) = EstimoteSecure(byteArrayOf(payload.toByte(), 0x0b), MacAddress("d0:0d:00:00:00:02"), rssi, 0L)

        frames.onNext(frame(0x0a, -50))
        frames.onNext(frame(0x0a, -51))
        frames.onNext(frame(0x0f, -52))
        frames.onNext(frame(0x0a, -53))
        // Repeated 0x0a frames are served from the cached answer, so each payload is asked for
        // only once.
        assertEquals(listOf("0a0b", "0f0b"), requests)
        // Each resolved location keeps its frame's own rssi, while the identifier and the measured
        // power of −62 come from the cloud; the failed 0x0f frame yields nothing.
        assertEquals(listOf(-50, -51, -53), resolved.map { it.rssi })
        assertEquals(setOf("aa11"), resolved.map { it.deviceId }.toSet())
        assertEquals(-62, resolved.first().measuredPower)

        // After 31 s of virtual time the cached answer is no longer used, and the same payload is
        // asked for again.
        time.advanceTimeBy(31, TimeUnit.SECONDS)
        frames.onNext(frame(0x0a, -54))
        assertEquals(listOf("0a0b", "0f0b", "0a0b"), requests)
        assertEquals(-54, resolved.last().rssi)
    }
}
