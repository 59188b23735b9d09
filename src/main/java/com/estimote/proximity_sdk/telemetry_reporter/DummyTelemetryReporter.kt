/*
 * TelemetryReporter that does nothing.
 */
package com.estimote.proximity_sdk.telemetry_reporter

import com.estimote.internal_plugins_api.scanning.EstimoteTelemetryFull
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import io.reactivex.disposables.Disposables

/**
 * Used when telemetry reporting is disabled: it does not even listen to the telemetry.
 */
internal class DummyTelemetryReporter : TelemetryReporter {
    /**
     * The returned handle is already disposed, so disposing it again has no effect. The observable
     * is never subscribed, so no telemetry scan starts.
     */
    override fun reportTelemetry(telemetry: Observable<EstimoteTelemetryFull>): Disposable = Disposables.disposed()
}
