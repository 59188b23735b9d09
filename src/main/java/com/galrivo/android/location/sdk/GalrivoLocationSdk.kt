/*
 * Holds one process-wide SDK object. Its methods hand out fresh controller objects and forward
 * listener and setting changes to LocationFactory, where the real state lives. Setting either
 * listener also decides whether a subscription to the factory's position stream is held: one
 * exists while at least one listener is set, and it is dropped once both are null.
 */
package com.galrivo.android.location.sdk

import com.galrivo.android.common.reactive.disposable.Disposable
import com.galrivo.android.common.sdk.listeners.position.OnHeadingChangedListener
import com.galrivo.android.common.sdk.listeners.position.OnPositionChangedListener
import com.galrivo.android.location.LocationFactory
import com.galrivo.android.location.modules.sdk.controller.instance.CustomProximityEventsControllerImpl
import com.galrivo.android.location.modules.sdk.controller.instance.MapControllerImpl
import com.galrivo.android.location.modules.sdk.controller.instance.PositionControllerImpl
import com.galrivo.android.location.modules.sdk.controller.instance.StateControllerImpl
import com.galrivo.android.location.modules.sdk.controller.static_.BackgroundControllerImpl
import com.galrivo.android.location.sdk.background.BackgroundNotificationBuilder
import com.galrivo.android.location.sdk.controller.instance.CustomProximityEventsController
import com.galrivo.android.location.sdk.controller.instance.MapController
import com.galrivo.android.location.sdk.controller.instance.PositionController
import com.galrivo.android.location.sdk.controller.instance.StateController
import com.galrivo.android.location.sdk.controller.static_.BackgroundController

/**
 * Entry point of the location SDK. Positioning runs while a position or heading listener is set
 * (or while the map fragment shows positions).
 */
class GalrivoLocationSdk private constructor() {

    /**
     * The single subscription to positionChanges; it is non-null exactly while runWhileListened
     * last saw a listener.
     */
    private var listenersSubscription: Disposable? = null

    /**
     * The compass angle at which the map's north lies, as the compass calibration found it: the
     * heading sensors start from it.
     */
    fun setStartCompassAngle(angle: Float) {
        // Stored on the shared sensor module rather than on this object.
        LocationFactory.instance.sensorControlModule.startCompassAngle = angle
    }

    /**
     * This and the three getters below return a new controller on every call, so callers need not
     * keep one.
     */
    fun state(): StateController = StateControllerImpl()

    fun position(): PositionController = PositionControllerImpl()

    fun map(): MapController = MapControllerImpl()

    fun customProximityEvents(): CustomProximityEventsController = CustomProximityEventsControllerImpl()

    var onPositionChangedListener: OnPositionChangedListener?
        get() = LocationFactory.instance.positionListenerDelegation.onPositionChangedListener
        set(value) {
            LocationFactory.instance.positionListenerDelegation.onPositionChangedListener = value
            // The listener is written first so that runWhileListened, which reads it back through
            // the getter, sees the new value.
            runWhileListened()
        }

    var onHeadingChangedListener: OnHeadingChangedListener?
        get() = LocationFactory.instance.positionListenerDelegation.onHeadingChangedListener
        set(value) {
            LocationFactory.instance.positionListenerDelegation.onHeadingChangedListener = value
            runWhileListened()
        }

    var backgroundNotificationBuilder: BackgroundNotificationBuilder
        get() = LocationFactory.instance.backgroundNotificationBuilder
        set(value) {
            LocationFactory.instance.backgroundNotificationBuilder = value
        }

    /**
     * Synchronized so that two listener changes from different threads cannot both see a null
     * subscription and subscribe twice.
     */
    @Synchronized
    private fun runWhileListened() {
        val listened = onPositionChangedListener != null || onHeadingChangedListener != null
        // For example, setting a position listener subscribes, adding a heading listener finds the
        // subscription and does nothing, clearing only one keeps it, and clearing both disposes
        // it.
        if (listened && listenersSubscription == null) {
            // Errors from the position stream are dropped.
            listenersSubscription = LocationFactory.instance.positionChanges.subscribe(onError = {})
        } else if (!listened) {
            listenersSubscription?.dispose()
            listenersSubscription = null
        }
    }

    companion object {
        /**
         * Created eagerly when the companion is initialised.
         */
        private val instance = GalrivoLocationSdk()

        @JvmStatic
        fun instance(): GalrivoLocationSdk = instance

        /**
         * Background proximity; reachable before the SDK is configured.
         */
        @JvmStatic
        fun background(): BackgroundController = BackgroundControllerImpl()
    }
}
