/*
 * Holds a monitoring zone's identifiers, threshold formula and enter, exit and error callbacks as
 * an immutable data class. Callers start at ModeBuilder, which takes one identifier, a list or
 * varargs and hands them to a Builder. The Builder then collects an optional mean trigger distance
 * and callbacks. Its create() wraps the distance in an EstimoteMonitoringThresholdFormula and
 * builds the zone. Unset callbacks stay no-ops, and the distance defaults to 3.0.
 */
package com.estimote.proximity_sdk.monitoring.estimote_monitoring

import com.estimote.proximity_sdk.monitoring.EstimoteMonitor
import com.estimote.proximity_sdk.monitoring.MonitoringThresholdFormula
import com.estimote.proximity_sdk.monitoring.MonitoringZone

data class EstimoteMonitoringZone(
  override val identifiers: List<String>,
  override val thresholdFormula: MonitoringThresholdFormula,
  override val onEnterAction: (String) -> Unit,
  override val onExitAction: (String) -> Unit,
  override val onErrorAction: (Throwable) -> Unit
) : MonitoringZone<String> {

  /**
   * Each method returns a fresh Builder, so zones started here share no settings.
   */
  class ModeBuilder : EstimoteMonitor.EstimoteMonitoringZoneModeBuilder {

    override fun forSingleIdentifier(identifier: String): EstimoteMonitor.EstimoteMonitoringZoneBuilder =
        Builder(listOf(identifier))

    override fun forMultipleIdentifiers(identifiers: List<String>): EstimoteMonitor.EstimoteMonitoringZoneBuilder =
        Builder(identifiers)

    /**
     * The array is wrapped with asList, so a single argument gives the same one-element list as
     * forSingleIdentifier.
     */
    override fun forMultipleIdentifiers(vararg identifiers: String): EstimoteMonitor.EstimoteMonitoringZoneBuilder =
        Builder(identifiers.asList())
  }

  class Builder(
    private var identifiers: List<String>
  ) : EstimoteMonitor.EstimoteMonitoringZoneBuilder {

    /**
     * This value is used when withDesiredMeanTriggerDistance is never called; no range check
     * happens here.
     */
    private var meanTriggerDistance = 3.0
    private var onEnterAction: (String) -> Unit = { }
    private var onExitAction: (String) -> Unit = { }
    private var onErrorAction: (Throwable) -> Unit = { }

    /**
     * Each with-method returns this builder through apply, so calls chain and a repeated call
     * overwrites the earlier value.
     */
    override fun withDesiredMeanTriggerDistance(desiredMeanTriggerDistance: Double): EstimoteMonitor.EstimoteMonitoringZoneBuilder = apply {
      meanTriggerDistance = desiredMeanTriggerDistance
    }

    override fun withOnEnterAction(onEnter: (String) -> Unit): EstimoteMonitor.EstimoteMonitoringZoneBuilder = apply {
      onEnterAction = onEnter
    }

    override fun withOnExitAction(onExit: (String) -> Unit): EstimoteMonitor.EstimoteMonitoringZoneBuilder = apply {
      onExitAction = onExit
    }

    override fun withOnErrorAction(onErrorOccurred: (Throwable) -> Unit): EstimoteMonitor.EstimoteMonitoringZoneBuilder = apply {
      onErrorAction = onErrorOccurred
    }

    /**
     * Each call builds a new zone from the current settings.
     */
    override fun create() = EstimoteMonitoringZone(
        identifiers,
        EstimoteMonitoringThresholdFormula(meanTriggerDistance),
        onEnterAction, onExitAction, onErrorAction)
  }
}
