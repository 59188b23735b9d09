/*
 * Supplies a ProximityObservationUseCase by resolving a monitor, a repository and an analytics
 * reporter from their providers and passing them to the module's provideEstimoteProximityUseCase
 * method. The providers are read only when get() runs, not at construction, so building this
 * factory creates none of the dependencies. A null result from the module becomes a
 * NullPointerException instead of being passed on.
 */
package com.estimote.proximity_sdk.dagger;

import com.estimote.internal_plugins_api.analytics.proximity.ProximityAnalyticsReporter;
import com.estimote.proximity_sdk.monitoring.EstimoteMonitor;
import com.estimote.proximity_sdk.proximity.ProximityObservationUseCase;
import com.estimote.proximity_sdk.proximity.repository.ProximityRepository;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class ProximityObserverModule_ProvideEstimoteProximityUseCaseFactory
    implements Factory<ProximityObservationUseCase> {
  private final ProximityObserverModule module;

  private final Provider<EstimoteMonitor> monitorProvider;

  private final Provider<ProximityRepository> proximityRepositoryProvider;

  private final Provider<ProximityAnalyticsReporter> proximityAnalyticsReporterProvider;

  /**
   * Stores the module and providers as given, without null checks; a null argument only shows up
   * when get() dereferences it.
   */
  public ProximityObserverModule_ProvideEstimoteProximityUseCaseFactory(
      ProximityObserverModule module,
      Provider<EstimoteMonitor> monitorProvider,
      Provider<ProximityRepository> proximityRepositoryProvider,
      Provider<ProximityAnalyticsReporter> proximityAnalyticsReporterProvider) {
    this.module = module;
    this.monitorProvider = monitorProvider;
    this.proximityRepositoryProvider = proximityRepositoryProvider;
    this.proximityAnalyticsReporterProvider = proximityAnalyticsReporterProvider;
  }

  /**
   * Java evaluates arguments left to right, so the monitor is resolved first and the reporter
   * last; if any provider throws, the module method is never called. Nothing is cached, so every
   * call reaches the module again.
   */
  @Override
  public ProximityObservationUseCase get() {
    return Preconditions.checkNotNull(
        module.provideEstimoteProximityUseCase(
            monitorProvider.get(),
            proximityRepositoryProvider.get(),
            proximityAnalyticsReporterProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<ProximityObservationUseCase> create(
      ProximityObserverModule module,
      Provider<EstimoteMonitor> monitorProvider,
      Provider<ProximityRepository> proximityRepositoryProvider,
      Provider<ProximityAnalyticsReporter> proximityAnalyticsReporterProvider) {
    return new ProximityObserverModule_ProvideEstimoteProximityUseCaseFactory(
        module, monitorProvider, proximityRepositoryProvider, proximityAnalyticsReporterProvider);
  }
}
