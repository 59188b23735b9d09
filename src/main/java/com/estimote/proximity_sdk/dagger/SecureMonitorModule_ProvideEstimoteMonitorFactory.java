/*
 * Supplies an EstimoteMonitor built from three parts that are resolved on demand: a Bluetooth
 * scanner, a monitoring use-case factory keyed by String that yields EstimoteLocation values, and
 * a secure packet resolver. The constructor only holds the providers. get() resolves all three and
 * hands them to the module's provideEstimoteMonitor method. Because the parameter list is repeated
 * in the constructor, in create and in get, a change to the module method's inputs has to be made
 * in all three places together.
 */
package com.estimote.proximity_sdk.dagger;

import com.estimote.internal_plugins_api.scanning.BluetoothScanner;
import com.estimote.internal_plugins_api.scanning.EstimoteLocation;
import com.estimote.proximity_sdk.monitoring.EstimoteMonitor;
import com.estimote.proximity_sdk.monitoring.MonitoringUseCaseFactory;
import com.estimote.proximity_sdk.proximity.cloud.resolver.EstimoteLocationSecurePacketResolver;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class SecureMonitorModule_ProvideEstimoteMonitorFactory implements Factory<EstimoteMonitor> {
  private final SecureMonitorModule module;

  private final Provider<BluetoothScanner> bluetoothScannerProvider;

  private final Provider<MonitoringUseCaseFactory<String, EstimoteLocation>> monitoringUseCaseFactoryProvider;

  private final Provider<EstimoteLocationSecurePacketResolver> securePacketResolverProvider;

  public SecureMonitorModule_ProvideEstimoteMonitorFactory(SecureMonitorModule module,
      Provider<BluetoothScanner> bluetoothScannerProvider,
      Provider<MonitoringUseCaseFactory<String, EstimoteLocation>> monitoringUseCaseFactoryProvider,
      Provider<EstimoteLocationSecurePacketResolver> securePacketResolverProvider) {
    this.module = module;
    this.bluetoothScannerProvider = bluetoothScannerProvider;
    this.monitoringUseCaseFactoryProvider = monitoringUseCaseFactoryProvider;
    this.securePacketResolverProvider = securePacketResolverProvider;
  }

  /**
   * Providers are read in Java's left-to-right argument order: scanner first, then the use-case
   * factory, then the resolver. A null monitor from the module throws a NullPointerException, and
   * nothing is cached between calls.
   */
  @Override
  public EstimoteMonitor get() {
    return Preconditions.checkNotNull(module.provideEstimoteMonitor(bluetoothScannerProvider.get(), monitoringUseCaseFactoryProvider.get(), securePacketResolverProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  /**
   * Equivalent to calling the constructor with the same four arguments.
   */
  public static Factory<EstimoteMonitor> create(SecureMonitorModule module,
      Provider<BluetoothScanner> bluetoothScannerProvider,
      Provider<MonitoringUseCaseFactory<String, EstimoteLocation>> monitoringUseCaseFactoryProvider,
      Provider<EstimoteLocationSecurePacketResolver> securePacketResolverProvider) {
    return new SecureMonitorModule_ProvideEstimoteMonitorFactory(module, bluetoothScannerProvider, monitoringUseCaseFactoryProvider, securePacketResolverProvider);
  }
}
