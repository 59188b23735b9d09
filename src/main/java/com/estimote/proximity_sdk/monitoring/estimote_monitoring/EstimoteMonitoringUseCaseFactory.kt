/*
 * Builds one monitoring use case per identifier, combining the factory's fixed exit timeout with
 * thresholds and callbacks supplied on each call. Each create call constructs a new distance
 * calculator, state observer and state-change observer.
 */
package com.estimote.proximity_sdk.monitoring.estimote_monitoring

import com.estimote.internal_plugins_api.scanning.EstimoteLocation
import com.estimote.proximity_sdk.monitoring.MonitoringThresholdFormula
import com.estimote.proximity_sdk.monitoring.MonitoringUseCaseFactory
import com.estimote.proximity_sdk.monitoring.distance.FsplDistanceCalculator
import com.estimote.proximity_sdk.monitoring.state.MonitoringStateChangeObserver
import com.estimote.proximity_sdk.monitoring.state.MonitoringStateObserver
import java.util.concurrent.TimeUnit

/**
 * The exit timeout applies to every use case this factory creates: when no matching packet arrives
 * for that long, the use case treats the beacon as infinitely distant.
 */
internal class EstimoteMonitoringUseCaseFactory(
    private val exitTimeoutValue: Long,
    private val exitTimeoutUnit: TimeUnit
) : MonitoringUseCaseFactory<String, EstimoteLocation> {

    override fun create(
        identifier: String,
        thresholdFormula: MonitoringThresholdFormula,
        onEnterAction: (String) -> Unit,
        onExitAction: (String) -> Unit,
        onErrorAction: (Throwable) -> Unit
    ): EstimoteMonitoringUseCase {
        // The formula's lower and upper distance thresholds go to the state observer in that
        // order. The state-change observer is never shared with other use cases.
        return EstimoteMonitoringUseCase(
            identifier,
            onEnterAction,
            onExitAction,
            onErrorAction,
            FsplDistanceCalculator(),
            MonitoringStateObserver(
                thresholdFormula.lowerDistanceThreshold,
                thresholdFormula.upperDistanceThreshold
            ),
            MonitoringStateChangeObserver(),
            exitTimeoutValue,
            exitTimeoutUnit
        )
    }

}
