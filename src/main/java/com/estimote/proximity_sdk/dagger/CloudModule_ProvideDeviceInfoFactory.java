/*
 * Supplies the cloud-plugin DeviceInfo from CloudModule; the component shares one memoized
 * instance among the secure, proximity and analytics cloud factories.
 */
package com.estimote.proximity_sdk.dagger;

import com.estimote.cloud_plugin.api.DeviceInfo;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class CloudModule_ProvideDeviceInfoFactory
  implements Factory<DeviceInfo> {
  private final CloudModule module;

  public CloudModule_ProvideDeviceInfoFactory(CloudModule module) {
    this.module = module;
  }

  @Override
  public DeviceInfo get() {
    // Needs no arguments; a null module result fails fast with a NullPointerException.
    return Preconditions.checkNotNull(
        module.provideDeviceInfo(),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<DeviceInfo> create(CloudModule module) {
    return new CloudModule_ProvideDeviceInfoFactory(module);
  }
}
