package com.estimote.proximity_sdk.monitoring

import io.reactivex.Observable
import io.reactivex.disposables.Disposable

/**
 * Class responsible for processing incoming scan results, detecting changes and sending events
 * to the listeners.
 */
interface MonitoringUseCase<PACKET_TYPE> {

    /**
     * Runs the use case
     */
    fun run(scan: Observable<PACKET_TYPE>): Disposable

}
