/*
 * Builds the ProximityAnalyticsReporter by pulling a DeviceInfo and an AnalyticsCloud from their
 * providers and passing both to AnalyticsModule. The DeviceInfo wired in here is the
 * analytics-plugin type, not the cloud-plugin one. The AnalyticsCloud provider is the same one the
 * component hands to telemetry, so both share one cloud instance.
 */
package com.estimote.proximity_sdk.dagger;

import com.estimote.analytics_plugin.common.DeviceInfo;
import com.estimote.internal_plugins_api.analytics.proximity.ProximityAnalyticsReporter;
import com.estimote.internal_plugins_api.cloud.analytics.AnalyticsCloud;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class AnalyticsModule_ProvideProximityAnalyticsReporterFactory
  implements Factory<ProximityAnalyticsReporter> {
  private final AnalyticsModule module;

  private final Provider<DeviceInfo> deviceInfoProvider;

  private final Provider<AnalyticsCloud> analyticsCloudProvider;

  public AnalyticsModule_ProvideProximityAnalyticsReporterFactory(
      AnalyticsModule module,
      Provider<DeviceInfo> deviceInfoProvider,
      Provider<AnalyticsCloud> analyticsCloudProvider) {
    this.module = module;
    this.deviceInfoProvider = deviceInfoProvider;
    this.analyticsCloudProvider = analyticsCloudProvider;
  }

  @Override
  public ProximityAnalyticsReporter get() {
    // Both providers are queried on every call, device info first, before the module method runs;
    // a null reporter from the module raises NullPointerException instead of being passed on.
    return Preconditions.checkNotNull(
        module.provideProximityAnalyticsReporter(deviceInfoProvider.get(), analyticsCloudProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<ProximityAnalyticsReporter> create(
      AnalyticsModule module,
      Provider<DeviceInfo> deviceInfoProvider,
      Provider<AnalyticsCloud> analyticsCloudProvider) {
    return new AnalyticsModule_ProvideProximityAnalyticsReporterFactory(
        module,
        deviceInfoProvider,
        analyticsCloudProvider);
  }
}
