package com.estimote.proximity_sdk.monitoring

/**
 * Factory used to create a [MonitoringUseCase] for a given zone
 */
interface MonitoringUseCaseFactory<IDENTIFIER_TYPE, PACKET_TYPE> {

    /**
     * Creates one use case per identifier, each with the zone's thresholds and actions.
     */
    fun create(
        identifier: IDENTIFIER_TYPE,
        thresholdFormula: MonitoringThresholdFormula,
        onEnterAction: (IDENTIFIER_TYPE) -> Unit,
        onExitAction: (IDENTIFIER_TYPE) -> Unit,
        onErrorAction: (Throwable) -> Unit
    ): MonitoringUseCase<PACKET_TYPE>
}
