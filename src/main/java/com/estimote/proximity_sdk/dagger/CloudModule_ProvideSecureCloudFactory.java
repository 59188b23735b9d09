/*
 * Builds a SecureCloud typed to ResolvedEstimoteLocation from SdkInfo and the cloud-plugin
 * DeviceInfo through CloudModule. Its output is the sole input of the secure packet resolver
 * factory, which in turn feeds the Estimote monitor. That puts this factory at the start of the
 * component's secure-scanning chain.
 */
package com.estimote.proximity_sdk.dagger;

import com.estimote.cloud_plugin.api.DeviceInfo;
import com.estimote.cloud_plugin.api.SdkInfo;
import com.estimote.proximity_sdk.proximity.cloud.SecureCloud;
import com.estimote.proximity_sdk.proximity.cloud.model.ResolvedEstimoteLocation;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class CloudModule_ProvideSecureCloudFactory
  implements Factory<SecureCloud<ResolvedEstimoteLocation>> {
  private final CloudModule module;

  private final Provider<SdkInfo> sdkInfoProvider;

  private final Provider<DeviceInfo> deviceInfoProvider;

  public CloudModule_ProvideSecureCloudFactory(
      CloudModule module,
      Provider<SdkInfo> sdkInfoProvider,
      Provider<DeviceInfo> deviceInfoProvider) {
    this.module = module;
    this.sdkInfoProvider = sdkInfoProvider;
    this.deviceInfoProvider = deviceInfoProvider;
  }

  @Override
  public SecureCloud<ResolvedEstimoteLocation> get() {
    // Both inputs are resolved in order on each call and passed straight to the module; a null
    // result is rejected with a NullPointerException.
    return Preconditions.checkNotNull(
        module.provideSecureCloud(sdkInfoProvider.get(), deviceInfoProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<SecureCloud<ResolvedEstimoteLocation>> create(
      CloudModule module,
      Provider<SdkInfo> sdkInfoProvider,
      Provider<DeviceInfo> deviceInfoProvider) {
    return new CloudModule_ProvideSecureCloudFactory(module, sdkInfoProvider, deviceInfoProvider);
  }
}
