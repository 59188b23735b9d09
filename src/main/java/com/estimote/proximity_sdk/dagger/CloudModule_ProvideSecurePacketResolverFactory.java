/*
 * Turns a SecureCloud<ResolvedEstimoteLocation> into an EstimoteLocationSecurePacketResolver via
 * CloudModule. The component passes in the memoized secure cloud. It then hands the resolver to
 * the Estimote monitor factory, together with the Bluetooth scanner and the monitoring use-case
 * factory.
 */
package com.estimote.proximity_sdk.dagger;

import com.estimote.proximity_sdk.proximity.cloud.SecureCloud;
import com.estimote.proximity_sdk.proximity.cloud.model.ResolvedEstimoteLocation;
import com.estimote.proximity_sdk.proximity.cloud.resolver.EstimoteLocationSecurePacketResolver;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class CloudModule_ProvideSecurePacketResolverFactory
  implements Factory<EstimoteLocationSecurePacketResolver> {
  private final CloudModule module;

  private final Provider<SecureCloud<ResolvedEstimoteLocation>> secureCloudProvider;

  public CloudModule_ProvideSecurePacketResolverFactory(
      CloudModule module,
      Provider<SecureCloud<ResolvedEstimoteLocation>> secureCloudProvider) {
    this.module = module;
    this.secureCloudProvider = secureCloudProvider;
  }

  @Override
  public EstimoteLocationSecurePacketResolver get() {
    // The secure cloud is pulled from its provider on each call; because the component wraps that
    // provider in DoubleCheck, repeated calls see the same cloud instance. A null resolver throws
    // a NullPointerException.
    return Preconditions.checkNotNull(
        module.provideSecurePacketResolver(secureCloudProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<EstimoteLocationSecurePacketResolver> create(
      CloudModule module,
      Provider<SecureCloud<ResolvedEstimoteLocation>> secureCloudProvider) {
    return new CloudModule_ProvideSecurePacketResolverFactory(module, secureCloudProvider);
  }
}
