/*
 * Supplies a BluetoothScanner by delegating each get() to the module's provideBluetoothScanner
 * method, which takes no inputs.
 */
package com.estimote.proximity_sdk.dagger;

import com.estimote.internal_plugins_api.scanning.BluetoothScanner;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class SecureMonitorModule_ProvideBluetoothScannerFactory implements Factory<BluetoothScanner> {
  private final SecureMonitorModule module;

  public SecureMonitorModule_ProvideBluetoothScannerFactory(SecureMonitorModule module) {
    this.module = module;
  }

  /**
   * A null from the module is not passed on: Preconditions.checkNotNull throws a
   * NullPointerException that carries the message shown.
   */
  @Override
  public BluetoothScanner get() {
    return Preconditions.checkNotNull(module.provideBluetoothScanner(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<BluetoothScanner> create(SecureMonitorModule module) {
    return new SecureMonitorModule_ProvideBluetoothScannerFactory(module);
  }
}
