/*
 * Builds the ProximityObserver from the observation use case, the Bluetooth scanner and the
 * telemetry reporter through ProximityObserverModule. The component makes this binding the top of
 * its graph. The members injector for ProximityObserverBuilder holds this factory's memoized
 * provider, so requesting the observer drives creation of everything beneath it.
 */
package com.estimote.proximity_sdk.dagger;

import com.estimote.internal_plugins_api.scanning.BluetoothScanner;
import com.estimote.proximity_sdk.proximity.ProximityObservationUseCase;
import com.estimote.proximity_sdk.proximity.ProximityObserver;
import com.estimote.proximity_sdk.telemetry_reporter.TelemetryReporter;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class ProximityObserverModule_ProvideEstimoteProximityObserverFactory
  implements Factory<ProximityObserver> {
  private final ProximityObserverModule module;

  private final Provider<ProximityObservationUseCase> proximityObservationUseCaseProvider;

  private final Provider<BluetoothScanner> bluetoothScannerProvider;

  private final Provider<TelemetryReporter> telemetryReporterProvider;

  public ProximityObserverModule_ProvideEstimoteProximityObserverFactory(
      ProximityObserverModule module,
      Provider<ProximityObservationUseCase> proximityObservationUseCaseProvider,
      Provider<BluetoothScanner> bluetoothScannerProvider,
      Provider<TelemetryReporter> telemetryReporterProvider) {
    this.module = module;
    this.proximityObservationUseCaseProvider = proximityObservationUseCaseProvider;
    this.bluetoothScannerProvider = bluetoothScannerProvider;
    this.telemetryReporterProvider = telemetryReporterProvider;
  }

  @Override
  public ProximityObserver get() {
    // All three dependencies are fetched on each call in parameter order, use case first, before
    // the module runs. Because the component wraps each in DoubleCheck, the scanner passed here is
    // the same instance the Estimote monitor received. A null observer throws a
    // NullPointerException.
    return Preconditions.checkNotNull(
        module.provideEstimoteProximityObserver(
            proximityObservationUseCaseProvider.get(),
            bluetoothScannerProvider.get(),
            telemetryReporterProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  /**
   * The static entry point the component uses; it does the same as the public constructor.
   */
  public static Factory<ProximityObserver> create(
      ProximityObserverModule module,
      Provider<ProximityObservationUseCase> proximityObservationUseCaseProvider,
      Provider<BluetoothScanner> bluetoothScannerProvider,
      Provider<TelemetryReporter> telemetryReporterProvider) {
    return new ProximityObserverModule_ProvideEstimoteProximityObserverFactory(
        module,
        proximityObservationUseCaseProvider,
        bluetoothScannerProvider,
        telemetryReporterProvider);
  }
}
