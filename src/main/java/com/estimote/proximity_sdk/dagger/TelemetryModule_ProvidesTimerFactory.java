/*
 * Supplies a Timer by delegating each get() to the module's no-argument providesTimer method, and
 * throws a NullPointerException if that method returns null.
 */
package com.estimote.proximity_sdk.dagger;

import com.estimote.internal_plugins_api.common.Timer;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class TelemetryModule_ProvidesTimerFactory implements Factory<Timer> {
  private final TelemetryModule module;

  public TelemetryModule_ProvidesTimerFactory(TelemetryModule module) {
    this.module = module;
  }

  @Override
  public Timer get() {
    return Preconditions.checkNotNull(module.providesTimer(), "Cannot return null from a non-@Nullable @Provides method");
  }

  /**
   * Static form of the constructor, typed as the Factory interface.
   */
  public static Factory<Timer> create(TelemetryModule module) {
    return new TelemetryModule_ProvidesTimerFactory(module);
  }
}
