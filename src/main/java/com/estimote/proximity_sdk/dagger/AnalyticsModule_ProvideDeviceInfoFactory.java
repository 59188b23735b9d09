/*
 * Supplies the analytics-plugin DeviceInfo by delegating to AnalyticsModule; the component passes
 * the result only to the analytics reporter factory.
 */
package com.estimote.proximity_sdk.dagger;

import com.estimote.analytics_plugin.common.DeviceInfo;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class AnalyticsModule_ProvideDeviceInfoFactory
  implements Factory<DeviceInfo> {
  private final AnalyticsModule module;

  public AnalyticsModule_ProvideDeviceInfoFactory(AnalyticsModule module) {
    this.module = module;
  }

  @Override
  public DeviceInfo get() {
    // Calls the module afresh on every get(), so any caching comes from the caller's DoubleCheck
    // wrapper; a null result becomes a NullPointerException with the message below.
    return Preconditions.checkNotNull(
        module.provideDeviceInfo(),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<DeviceInfo> create(AnalyticsModule module) {
    return new AnalyticsModule_ProvideDeviceInfoFactory(module);
  }
}
