/*
 * Supplies a ProximityRoomDatabase by calling the module's no-argument
 * provideProximityRoomDatabase method on each get() and turning a null result into a
 * NullPointerException.
 */
package com.estimote.proximity_sdk.dagger;

import com.estimote.proximity_sdk.proximity.repository.database.ProximityRoomDatabase;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class RepositoryModule_ProvideProximityRoomDatabaseFactory implements Factory<ProximityRoomDatabase> {
  private final RepositoryModule module;

  public RepositoryModule_ProvideProximityRoomDatabaseFactory(RepositoryModule module) {
    this.module = module;
  }

  /**
   * Nothing is cached here, so whether repeated calls share one database depends wholly on the
   * module method.
   */
  @Override
  public ProximityRoomDatabase get() {
    return Preconditions.checkNotNull(module.provideProximityRoomDatabase(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<ProximityRoomDatabase> create(RepositoryModule module) {
    return new RepositoryModule_ProvideProximityRoomDatabaseFactory(module);
  }
}
