/*
 * Strategy used once per start; the wrapper keeps the Disposable to end reporting on stop.
 */
package com.estimote.proximity_sdk.telemetry_reporter

import com.estimote.internal_plugins_api.scanning.EstimoteTelemetryFull
import io.reactivex.Observable
import io.reactivex.disposables.Disposable

/**
 * Reports the telemetry frames that a scan gives until the returned Disposable is disposed.
 */
internal interface TelemetryReporter {
    fun reportTelemetry(telemetry: Observable<EstimoteTelemetryFull>): Disposable
}
