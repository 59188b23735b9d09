/*
 * Supplies a TelemetryReporter by resolving an AnalyticsCloud and a Timer from their providers and
 * passing them to the module's providesTelemetryReporter method. The Timer type matches what
 * TelemetryModule_ProvidesTimerFactory returns, so that factory can serve as the timer provider
 * here.
 */
package com.estimote.proximity_sdk.dagger;

import com.estimote.internal_plugins_api.cloud.analytics.AnalyticsCloud;
import com.estimote.internal_plugins_api.common.Timer;
import com.estimote.proximity_sdk.telemetry_reporter.TelemetryReporter;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class TelemetryModule_ProvidesTelemetryReporterFactory implements Factory<TelemetryReporter> {
  private final TelemetryModule module;

  private final Provider<AnalyticsCloud> analyticsCloudProvider;

  private final Provider<Timer> timerProvider;

  public TelemetryModule_ProvidesTelemetryReporterFactory(TelemetryModule module,
      Provider<AnalyticsCloud> analyticsCloudProvider, Provider<Timer> timerProvider) {
    this.module = module;
    this.analyticsCloudProvider = analyticsCloudProvider;
    this.timerProvider = timerProvider;
  }

  /**
   * The cloud is resolved before the timer on every call. A null reporter from the module throws a
   * NullPointerException rather than being returned.
   */
  @Override
  public TelemetryReporter get() {
    return Preconditions.checkNotNull(module.providesTelemetryReporter(analyticsCloudProvider.get(), timerProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<TelemetryReporter> create(TelemetryModule module,
      Provider<AnalyticsCloud> analyticsCloudProvider, Provider<Timer> timerProvider) {
    return new TelemetryModule_ProvidesTelemetryReporterFactory(module, analyticsCloudProvider, timerProvider);
  }
}
