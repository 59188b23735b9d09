/*
 * Supplies SdkInfo from CloudModule, the input the component feeds to the secure, proximity and
 * analytics cloud factories.
 */
package com.estimote.proximity_sdk.dagger;

import com.estimote.cloud_plugin.api.SdkInfo;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class CloudModule_ProvideSdkInfoFactory implements Factory<SdkInfo> {
  private final CloudModule module;

  public CloudModule_ProvideSdkInfoFactory(CloudModule module) {
    this.module = module;
  }

  @Override
  public SdkInfo get() {
    // A null return from the module becomes a NullPointerException carrying the message below.
    return Preconditions.checkNotNull(
        module.provideSdkInfo(),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<SdkInfo> create(CloudModule module) {
    return new CloudModule_ProvideSdkInfoFactory(module);
  }
}
