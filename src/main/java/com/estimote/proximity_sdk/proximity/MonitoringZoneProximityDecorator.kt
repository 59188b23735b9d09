/*
 * Adapts a ProximityZone to the MonitoringZone shape the monitoring layer expects, keyed by device
 * ids. Device enter and exit callbacks are mapped back to their contexts and fed to the
 * ZoneStateChangeDetector. The ProximityState the detector returns decides which zone callbacks
 * run, and in what order.
 */
package com.estimote.proximity_sdk.proximity

import com.estimote.internal_plugins_api.analytics.proximity.ProximityAnalyticsReporter
import com.estimote.proximity_sdk.monitoring.MonitoringZone
import com.estimote.proximity_sdk.monitoring.estimote_monitoring.EstimoteMonitoringThresholdFormula
import com.estimote.proximity_sdk.proximity.state.ProximityState
import com.estimote.proximity_sdk.proximity.state.ProximityStateChange
import com.estimote.proximity_sdk.proximity.state.ZoneStateChangeDetector

/**
 * Monitors the devices of a proximity zone's contexts, and turns the enter and exit of each device
 * into the zone's own actions: enter when the first context comes in, change whenever the set of
 * contexts inside changes, exit when the last one leaves. An action that throws goes to
 * onErrorAction.
 */
internal class MonitoringZoneProximityDecorator(
        private val proximityZone: ProximityZone,
        private val proximityContexts: List<ProximityContext>,
        private val zoneStateChangeDetector: ZoneStateChangeDetector<ProximityContext>,
        override val onErrorAction: (Throwable) -> Unit,
        @Suppress("unused") private val proximityAnalyticsReporter: ProximityAnalyticsReporter
) : MonitoringZone<String> {

    /**
     * One id per context. If two contexts share a device id, the id appears twice, and contextOf
     * only ever finds the first such context.
     */
    override val identifiers: List<String> = proximityContexts.map { it.info.deviceId }

    override val thresholdFormula = EstimoteMonitoringThresholdFormula(proximityZone.desiredMeanTriggerDistance)

    /**
     * An id that matches no context is ignored, and the detector is not told.
     */
    override val onEnterAction: (String) -> Unit = { deviceId ->
        contextOf(deviceId)?.let { notifyZone(zoneStateChangeDetector.onEnter(it)) }
    }

    override val onExitAction: (String) -> Unit = { deviceId ->
        contextOf(deviceId)?.let { notifyZone(zoneStateChangeDetector.onExit(it)) }
    }

    private fun contextOf(deviceId: String) = proximityContexts.find { it.info.deviceId == deviceId }

    /**
     * For ENTERED and EXITED, the single-item action gets the first item and runs before
     * onChangeAction; on exit, onChangeAction gets an empty list. If an action throws, the rest
     * are skipped. An empty item list makes first() throw, and that exception also goes to
     * onErrorAction.
     */
    private fun notifyZone(state: ProximityState<ProximityContext>) {
        try {
            when (state.stateChange) {
                ProximityStateChange.ENTERED -> {
                    proximityZone.onEnterAction(state.items.first())
                    proximityZone.onChangeAction(state.items)
                }
                ProximityStateChange.INTERNAL_STATE_CHANGE -> proximityZone.onChangeAction(state.items)
                ProximityStateChange.EXITED -> {
                    proximityZone.onExitAction(state.items.first())
                    proximityZone.onChangeAction(emptyList())
                }
                ProximityStateChange.NO_CHANGE -> Unit
            }
        } catch (e: Exception) {
            onErrorAction(e)
        }
    }
}
