/*
 * Produces the AnalyticsCloud from SdkInfo and the cloud-plugin DeviceInfo via CloudModule. The
 * component memoizes this factory and shares the single resulting instance between the analytics
 * reporter and the telemetry reporter.
 */
package com.estimote.proximity_sdk.dagger;

import com.estimote.cloud_plugin.api.DeviceInfo;
import com.estimote.cloud_plugin.api.SdkInfo;
import com.estimote.internal_plugins_api.cloud.analytics.AnalyticsCloud;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class CloudModule_ProvideAnalyticsCloudFactory
  implements Factory<AnalyticsCloud> {
  private final CloudModule module;

  private final Provider<SdkInfo> sdkInfoProvider;

  private final Provider<DeviceInfo> deviceInfoProvider;

  public CloudModule_ProvideAnalyticsCloudFactory(
      CloudModule module,
      Provider<SdkInfo> sdkInfoProvider,
      Provider<DeviceInfo> deviceInfoProvider) {
    this.module = module;
    this.sdkInfoProvider = sdkInfoProvider;
    this.deviceInfoProvider = deviceInfoProvider;
  }

  @Override
  public AnalyticsCloud get() {
    // Each get() resolves sdk info before device info and asks the module for a new cloud; a null
    // from the module is turned into a NullPointerException.
    return Preconditions.checkNotNull(
        module.provideAnalyticsCloud(sdkInfoProvider.get(), deviceInfoProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<AnalyticsCloud> create(
      CloudModule module,
      Provider<SdkInfo> sdkInfoProvider,
      Provider<DeviceInfo> deviceInfoProvider) {
    return new CloudModule_ProvideAnalyticsCloudFactory(module, sdkInfoProvider, deviceInfoProvider);
  }
}
