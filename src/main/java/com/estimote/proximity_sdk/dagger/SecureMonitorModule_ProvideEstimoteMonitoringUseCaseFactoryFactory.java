/*
 * Supplies a MonitoringUseCaseFactory<String, EstimoteLocation>, the same type the EstimoteMonitor
 * factory accepts as a provider, by delegating each get() to the module's
 * provideEstimoteMonitoringUseCaseFactory method.
 */
package com.estimote.proximity_sdk.dagger;

import com.estimote.internal_plugins_api.scanning.EstimoteLocation;
import com.estimote.proximity_sdk.monitoring.MonitoringUseCaseFactory;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class SecureMonitorModule_ProvideEstimoteMonitoringUseCaseFactoryFactory implements Factory<MonitoringUseCaseFactory<String, EstimoteLocation>> {
  private final SecureMonitorModule module;

  public SecureMonitorModule_ProvideEstimoteMonitoringUseCaseFactoryFactory(
      SecureMonitorModule module) {
    this.module = module;
  }

  /**
   * The module method takes no arguments, so this factory needs no providers; a null return raises
   * a NullPointerException.
   */
  @Override
  public MonitoringUseCaseFactory<String, EstimoteLocation> get() {
    return Preconditions.checkNotNull(module.provideEstimoteMonitoringUseCaseFactory(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<MonitoringUseCaseFactory<String, EstimoteLocation>> create(
      SecureMonitorModule module) {
    return new SecureMonitorModule_ProvideEstimoteMonitoringUseCaseFactoryFactory(module);
  }
}
