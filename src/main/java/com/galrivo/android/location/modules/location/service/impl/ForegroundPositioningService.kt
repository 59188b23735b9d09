/*
 * Runs positioning as a foreground service. onCreate shows the notification, reports STARTING and
 * feeds sensors to the core at once. It then checks the requirements and synchronises, and only
 * after radio maps are found does it report DETERMINING_LOCATION and start feeding beacon
 * readings. Every position from a step or a beacon goes through onCorePosition, which publishes it
 * and switches the state to LOCATING_FOREGROUND once. All subscriptions go into one
 * CompositeDisposable, which onDestroy clears before the core is reset.
 */
package com.galrivo.android.location.modules.location.service.impl

import com.galrivo.android.common.CommonFactory
import com.galrivo.android.common.reactive.disposable.CompositeDisposable
import com.galrivo.android.core.IPosition
import com.galrivo.android.location.LocationFactory
import com.galrivo.android.location.modules.location.service.DirectionAndYawLimitedUpdater
import com.galrivo.android.location.modules.location.service.PositioningService
import com.galrivo.android.location.modules.location.synchronisation.radio.RadioSync
import com.galrivo.android.location.modules.sensors.events.Sensor3DEvent
import com.galrivo.android.location.modules.sensors.events.SensorRotationEvent
import com.galrivo.android.location.sdk.model.GalrivoLocationSdkError
import com.galrivo.android.location.sdk.model.GalrivoLocationSdkState

/**
 * Positioning as a foreground service: it checks the requirements, synchronises the account's
 * beacons, proximity events and radio maps, then feeds the sensors and the beacons' signals to
 * the core and publishes the positions and the heading that come out. A step sends the latest
 * direction to the core before the core moves the position.
 */
class ForegroundPositioningService : PositioningService() {

    companion object {
        /**
         * The notification id passed to startForeground.
         */
        private const val NOTIFICATION_ID = 5427
    }

    /**
     * Captured when the service is constructed, so a LocationFactory.reset while it runs leaves
     * this service on the old factory and its buses.
     */
    private val locationFactory = LocationFactory.getInstance()
    /**
     * Built on first use over the base class's coreWrapper. Rotation sets its direction, game
     * rotation sets its yaw, and steps push both to the core.
     */
    private val directionUpdater by lazy { DirectionAndYawLimitedUpdater(coreWrapper) }
    private val compositeDisposable = CompositeDisposable()
    private val mainThreadScheduler
        get() = CommonFactory.instance.mainThreadScheduler

    override fun onCreate() {
        super.onCreate()
        // Android requires a started foreground service to promote itself quickly, so the
        // notification is shown before any slow work.
        startForeground(NOTIFICATION_ID, locationFactory.backgroundNotificationBuilder.buildNotificationForService(applicationContext))
        onStateChanged(GalrivoLocationSdkState.STARTING)
        // Sensors go to the core before requirements and sync finish, so the core already has
        // readings when beacon measurements begin.
        listenToSensors()

        // Sync runs only once require() completes. Results and errors are delivered on the main
        // thread, the same thread that beacon and position handling later use.
        locationFactory.locationReqirementsHelper.require()
                .onCompleteNext(locationFactory.radioSync.synchronize(coreWrapper))
                .observeOn(mainThreadScheduler)
                .subscribe(onError = ::onStartFailed, onNext = ::onSynchronised)
                .addTo(compositeDisposable)
    }

    override fun onDestroy() {
        // Disposing first stops sensor and beacon callbacks before the core is reset, so no
        // reading reaches a reset core.
        compositeDisposable.dispose()
        coreWrapper.reset()
        super.onDestroy()
    }

    /**
     * A requirement that isn't met is reported as its own error; anything else means the data
     * could not be fetched.
     */
    private fun onStartFailed(t: Throwable) {
        // If mapping the error throws, or returns null, the failure is reported as
        // UnableToFetchData.
        val error = runCatching { getErrorFromThrowable(t) }.getOrNull() ?: GalrivoLocationSdkError.UnableToFetchData
        onErrorOccurred(error, false)
    }

    private fun onSynchronised(result: RadioSync.SyncResult) {
        // With no radio maps, beacon scanning never starts and the state stays STARTING, though
        // sensor readings still reach the core.
        if (result.radioMaps.isEmpty()) {
            onErrorOccurred(GalrivoLocationSdkError.NoRadioMaps, false)
            return
        }

        onStateChanged(GalrivoLocationSdkState.DETERMINING_LOCATION)
        // Only devices passing the balanced controller's bssid filter arrive here. Each reading
        // that yields a position is published.
        locationFactory.filteredBleDiscoveryControllerBalanced.discoveredDevices
                .observeOn(mainThreadScheduler)
                .subscribe { device -> coreWrapper.updateMeasurement(null, device.id, device.rssi)?.let(::onCorePosition) }
                .addTo(compositeDisposable)
    }

    private fun listenToSensors() {
        val sensors = locationFactory.sensorControlModule
        sensors.rotation.sensorEvents.subscribe(onNext = ::onRotation).addTo(compositeDisposable)
        // The core receives every game-rotation event, but only rotation events carry a yaw for
        // the direction updater.
        sensors.gameRotation.sensorEvents.subscribe { event ->
            coreWrapper.onGameRotationUpdate(event)
            (event as? SensorRotationEvent)?.let { directionUpdater.currentYaw = it.direction }
        }.addTo(compositeDisposable)
        sensors.accelerometer.sensorEvents.subscribe(onNext = ::onAcceleration).addTo(compositeDisposable)
        sensors.linearAcceleration.sensorEvents.subscribe(onNext = coreWrapper::onLinearAccelerometerUpdate).addTo(compositeDisposable)
        sensors.gyroscope.sensorEvents.subscribe(onNext = coreWrapper::onGyroUpdate).addTo(compositeDisposable)
        sensors.magnetometer.sensorEvents.subscribe(onNext = coreWrapper::onMagnetometerUpdate).addTo(compositeDisposable)
        sensors.magnetometerUncalibrated.sensorEvents.subscribe(onNext = coreWrapper::onMagnetometerUncalibratedUpdate).addTo(compositeDisposable)
        sensors.step.sensorEvents.subscribe(onNext = coreWrapper::onBuiltInStep).addTo(compositeDisposable)
    }

    /**
     * The core and the direction updater get the reading before the heading is published, so a
     * step that follows uses this direction. Pitch and roll are published only when the event
     * carries them.
     */
    private fun onRotation(event: SensorRotationEvent) {
        coreWrapper.onRotationUpate(event)
        directionUpdater.currentDirection = event.direction
        onDirectionUpdate(event.direction)
        locationFactory.positionListenerDelegation.onDirectionUpdate(event.direction)
        event.pitch?.let(::onPitchUpdate)
        event.roll?.let(::onRollUpdate)
    }

    private fun onAcceleration(event: Sensor3DEvent) {
        // The reading reaches the core before it is asked whether a step was made.
        coreWrapper.onAccelerometerUpdate(event)
        if (coreWrapper.wasStepMade(event)) {
            directionUpdater.sendDirectionToCoreService()
            coreWrapper.updateStep()?.let(::onCorePosition)
        }
    }

    private fun onCorePosition(fusionPosition: IPosition) {
        // When the core has no absolute position, the fused position is passed as both arguments.
        locationFactory.positionListenerDelegation.onPositionUpdate(fusionPosition, coreWrapper.getAbsolutePosition() ?: fusionPosition)
        onPositionUpdate(fusionPosition.toPosition())
        // Checking the bus's last state publishes LOCATING_FOREGROUND only on the first position
        // after another state. Later positions do not publish it again.
        if (locationFactory.stateBus.last != GalrivoLocationSdkState.LOCATING_FOREGROUND) {
            onStateChanged(GalrivoLocationSdkState.LOCATING_FOREGROUND)
        }
    }
}
