/*
 * Reactive contract with a setup step and two reads of ProximityContext lists, one filtered by tag
 * and one unfiltered.
 */
package com.estimote.proximity_sdk.proximity.repository

import com.estimote.proximity_sdk.proximity.ProximityContext

import io.reactivex.Completable
import io.reactivex.Single

internal interface ProximityRepository {
  fun init(): Completable
  fun getContextListForTag(tag: String): Single<List<ProximityContext>>
  fun getAllContexts(): Single<List<ProximityContext>>
}
