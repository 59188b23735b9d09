package com.estimote.proximity_sdk.monitoring

import io.reactivex.disposables.Disposable

interface EstimoteMonitor {

    /**
     * Creates a new instance of [EstimoteMonitoringZoneModeBuilder]
     */
    fun zoneBuilder(): EstimoteMonitoringZoneModeBuilder

    /**
     * Add a single [MonitoringZone] to be used in further monitoring
     */
    fun addMonitoringZone(zone: MonitoringZone<String>): EstimoteMonitor

    /**
     * Add a list of [MonitoringZone]s to be used in further monitoring
     */
    fun addMonitoringZones(zones: List<MonitoringZone<String>>): EstimoteMonitor

    /**
     * Add a list of [MonitoringZone]s to be used in further monitoring
     */
    fun addMonitoringZones(vararg zones: MonitoringZone<String>): EstimoteMonitor

    /**
     * Starts scanning for [MonitoringZone]s and returns [Handler]
     */
    fun start(): Handler

    /**
     * Handler used to stop the monitoring
     */
    class Handler(private val disposable: Disposable) {
        /**
         * Disposes the subscription made by start; calling it again disposes an already disposed
         * subscription.
         */
        fun stop() {
            disposable.dispose()
        }
    }

    interface EstimoteMonitoringZoneModeBuilder {

        /**
         * Wraps one identifier; the multiple-identifier variants take a list or varargs.
         */
        fun forSingleIdentifier(identifier: String): EstimoteMonitoringZoneBuilder

        fun forMultipleIdentifiers(identifiers: List<String>): EstimoteMonitoringZoneBuilder

        fun forMultipleIdentifiers(vararg identifiers: String): EstimoteMonitoringZoneBuilder
    }

    interface EstimoteMonitoringZoneBuilder {

        /**
         * The distance feeds the threshold formula.
         */
        fun withDesiredMeanTriggerDistance(desiredMeanTriggerDistance: Double): EstimoteMonitoringZoneBuilder
        fun withOnEnterAction(onEnter: (String) -> Unit): EstimoteMonitoringZoneBuilder
        fun withOnExitAction(onExit: (String) -> Unit): EstimoteMonitoringZoneBuilder
        /**
         * Receives errors raised for this zone.
         */
        fun withOnErrorAction(onErrorOccurred: (Throwable) -> Unit): EstimoteMonitoringZoneBuilder

        /**
         * Builds the zone from the identifiers and the actions set so far.
         */
        fun create(): MonitoringZone<String>
    }

}
