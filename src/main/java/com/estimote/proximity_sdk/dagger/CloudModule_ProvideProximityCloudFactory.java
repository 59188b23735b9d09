/*
 * Creates the ProximityCloud by handing SdkInfo and the cloud-plugin DeviceInfo to CloudModule. In
 * the component its only consumer is the proximity repository factory, which also takes the room
 * database.
 */
package com.estimote.proximity_sdk.dagger;

import com.estimote.cloud_plugin.api.DeviceInfo;
import com.estimote.cloud_plugin.api.SdkInfo;
import com.estimote.proximity_sdk.proximity.cloud.ProximityCloud;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class CloudModule_ProvideProximityCloudFactory
  implements Factory<ProximityCloud> {
  private final CloudModule module;

  private final Provider<SdkInfo> sdkInfoProvider;

  private final Provider<DeviceInfo> deviceInfoProvider;

  public CloudModule_ProvideProximityCloudFactory(
      CloudModule module,
      Provider<SdkInfo> sdkInfoProvider,
      Provider<DeviceInfo> deviceInfoProvider) {
    this.module = module;
    this.sdkInfoProvider = sdkInfoProvider;
    this.deviceInfoProvider = deviceInfoProvider;
  }

  @Override
  public ProximityCloud get() {
    // The two dependencies are fetched on each call in parameter order. Caching belongs to the
    // caller's DoubleCheck wrapper, and a null cloud throws a NullPointerException.
    return Preconditions.checkNotNull(
        module.provideProximityCloud(sdkInfoProvider.get(), deviceInfoProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<ProximityCloud> create(
      CloudModule module,
      Provider<SdkInfo> sdkInfoProvider,
      Provider<DeviceInfo> deviceInfoProvider) {
    return new CloudModule_ProvideProximityCloudFactory(module, sdkInfoProvider, deviceInfoProvider);
  }
}
