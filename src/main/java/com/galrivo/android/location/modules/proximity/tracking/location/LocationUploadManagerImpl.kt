/*
 * For each reported position, either registers the visitor or adds a location event to the event
 * tracker. The state is shared through visitorSettings: the stored visitor data, a hash saved
 * after a successful registration, and the visitor id. needsRegistration compares the stored data
 * with that hash. registerVisitor clears the hash, calls the API and saves the id and hash on
 * success, which switches later calls to location events. stop disposes any pending request.
 */
package com.galrivo.android.location.modules.proximity.tracking.location

import com.galrivo.android.common.CommonFactory
import com.galrivo.android.common.model.position.Position
import com.galrivo.android.common.model.upload.location.LocationUpload
import com.galrivo.android.common.modules.tracking.EventTracker
import com.galrivo.android.common.reactive.disposable.CompositeDisposable
import com.galrivo.android.common.sdk.model.Visitor
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Uploads visitor locations as tracking events. While visitor registration is enabled and the stored
 * visitor data has not been registered yet (or has changed since), the visitor is registered instead.
 */
internal class LocationUploadManagerImpl : LocationUploadManager {

    private val EVENT_TYPE_LOCATIONS = "locations"

    private val EMPTY_VISITOR = Visitor()

    private val eventTracker = CommonFactory.instance.eventTracker
    private val visitorSettings = CommonFactory.instance.visitorSettings
    private val visitorsApi = CommonFactory.instance.visitorsApi
    private val isRegistrationInProgress = AtomicBoolean(false)
    private val compositeDisposable = CompositeDisposable()

    override fun uploadLocation(position: Position) {
        // An unset setting counts as enabled.
        val registrationEnabled = visitorSettings.visitorRegistrationEnabled.getOrDefault(true)

        // While registration is needed, the position itself is not uploaded and is dropped.
        if (registrationEnabled && needsRegistration()) {
            visitorSettings.visitorData.getOrDefault(EMPTY_VISITOR)?.let(::registerVisitor)
        } else {
            val event = EventTracker.Event(
                EVENT_TYPE_LOCATIONS,
                LocationUpload(position.mapUuid, position.coordinates.latitude, position.coordinates.longitude)
            )

            eventTracker.add(event)
        }
    }

    override fun stop() {
        compositeDisposable.dispose()
    }

    /**
     * True when the visitor is null or its hash differs from the saved one. With no saved hash the
     * default -1 is compared, so almost any visitor counts as changed.
     */
    private fun visitorDataHasChanged(visitor: Visitor?): Boolean {
        val oldHash = visitorSettings.visitorDataHash.getOrDefault(-1)
        // the first field is cleared so that it does not take part in the hash
        val currentHash = visitor?.copy(null)?.hashCode()

        return (currentHash == null || oldHash != currentHash)
    }

    private fun registerVisitor(visitor: Visitor) {
        when {
            // The change check runs first, so the flag is taken only for new data. doOnEach resets
            // it on any notification, errors included, so a failed call leaves room for a retry.
            visitorDataHasChanged(visitor) && isRegistrationInProgress.compareAndSet(false, true) -> {
                visitorSettings.visitorData.set(visitor)
                // Clearing the hash before the call keeps needsRegistration true until a
                // registration succeeds.
                visitorSettings.visitorDataHash.remove()

                visitorsApi.registerVisitor(visitor)
                    .doOnEach { isRegistrationInProgress.set(false) }
                    .subscribe(onError = {}, onNext = { (id) ->
                        id?.let {
                            visitorSettings.visitorId.set(it)

                            // Hashed from the visitor that was sent, so later stored data is
                            // compared against what was registered.
                            val registrationDataHash = visitor.copy(null).hashCode()
                            visitorSettings.visitorDataHash.set(registrationDataHash)
                        }
                    })
                    .addTo(compositeDisposable)
            }

            else -> {
            }
        }
    }

    /**
     * With no saved hash, registration is always needed. Otherwise it is needed only when the
     * stored data no longer matches that hash.
     */
    private fun needsRegistration(): Boolean {
        return when {
            visitorSettings.visitorDataHash.isSet -> {
                visitorDataHasChanged(visitorSettings.visitorData.getOrDefault(EMPTY_VISITOR))
            }
            else -> true
        }
    }
}
