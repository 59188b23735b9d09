/*
 * Supplies a ProximityRepository by fetching a Room database and a cloud client from their
 * providers and passing both to the module's provideProximityRepository method. A null result is
 * rejected with a NullPointerException.
 */
package com.estimote.proximity_sdk.dagger;

import com.estimote.proximity_sdk.proximity.cloud.ProximityCloud;
import com.estimote.proximity_sdk.proximity.repository.ProximityRepository;
import com.estimote.proximity_sdk.proximity.repository.database.ProximityRoomDatabase;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class RepositoryModule_ProvideProximityRepositoryFactory implements Factory<ProximityRepository> {
  private final RepositoryModule module;

  private final Provider<ProximityRoomDatabase> proximityRoomDatabaseProvider;

  private final Provider<ProximityCloud> proximityCloudProvider;

  public RepositoryModule_ProvideProximityRepositoryFactory(RepositoryModule module,
      Provider<ProximityRoomDatabase> proximityRoomDatabaseProvider,
      Provider<ProximityCloud> proximityCloudProvider) {
    this.module = module;
    this.proximityRoomDatabaseProvider = proximityRoomDatabaseProvider;
    this.proximityCloudProvider = proximityCloudProvider;
  }

  /**
   * The database provider is read before the cloud provider, and both are read on every call,
   * because this class keeps no instance of its own.
   */
  @Override
  public ProximityRepository get() {
    return Preconditions.checkNotNull(module.provideProximityRepository(proximityRoomDatabaseProvider.get(), proximityCloudProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  /**
   * Static alternative to the constructor that returns the instance typed as the Factory
   * interface.
   */
  public static Factory<ProximityRepository> create(RepositoryModule module,
      Provider<ProximityRoomDatabase> proximityRoomDatabaseProvider,
      Provider<ProximityCloud> proximityCloudProvider) {
    return new RepositoryModule_ProvideProximityRepositoryFactory(module, proximityRoomDatabaseProvider, proximityCloudProvider);
  }
}
