/*
 * Fills the proximityObserver field of an existing ProximityObserverBuilder from a provider rather
 * than creating the builder. This class assigns the field directly, so the field cannot be
 * private.
 */
package com.estimote.proximity_sdk.proximity;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ProximityObserverBuilder_MembersInjector implements MembersInjector<ProximityObserverBuilder> {
  private final Provider<ProximityObserver> proximityObserverProvider;

  public ProximityObserverBuilder_MembersInjector(
      Provider<ProximityObserver> proximityObserverProvider) {
    this.proximityObserverProvider = proximityObserverProvider;
  }

  public static MembersInjector<ProximityObserverBuilder> create(
      Provider<ProximityObserver> proximityObserverProvider) {
    return new ProximityObserverBuilder_MembersInjector(proximityObserverProvider);
  }

  @Override
  public void injectMembers(ProximityObserverBuilder instance) {
    // A null builder is rejected with a NullPointerException before the provider is touched.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // The provider is read on every call, so two injected builders may get different observers
    // unless the provider returns a shared one.
    instance.proximityObserver = proximityObserverProvider.get();
  }
}
