/*
 * Gives concrete positioning services a shared base: subclasses report direction, pitch, roll,
 * positions, state changes and errors through protected hooks, which publish them on the data
 * buses from the location factory. Positions are also passed to the upload manager. Every error
 * first publishes an ERROR state. A non-retriable error records ERROR as the stop state and stops
 * the service, and onDestroy then publishes that stop state, which otherwise stays STOPPED. The
 * service asks to be restarted by the system if killed, and its binder exposes no methods.
 */
package com.galrivo.android.location.modules.location.service

import android.app.Service
import android.content.Intent
import android.os.Binder
import android.os.IBinder

import com.galrivo.android.common.model.position.Position
import com.galrivo.android.common.sdk.GalrivoSdk
import com.galrivo.android.common.sdk.exceptions.MissingPermissionException
import com.galrivo.android.core.IPosition
import com.galrivo.android.location.LocationFactory
import com.galrivo.android.location.modules.broadcast.DataBus
import com.galrivo.android.location.modules.fingerprinting.core.wrapper.CoreWrapper
import com.galrivo.android.location.modules.proximity.tracking.location.LocationUploadManager
import com.galrivo.android.location.sdk.exceptions.bluetooth.BLENotSupportedException
import com.galrivo.android.location.sdk.exceptions.bluetooth.BluetoothDisabledException
import com.galrivo.android.location.sdk.exceptions.location.LocationDisabledException
import com.galrivo.android.location.sdk.model.GalrivoLocationSdkError
import com.galrivo.android.location.sdk.model.GalrivoLocationSdkState

/**
 * Base class for positioning services - containing shared positioning service infrastructure.
 */
abstract class PositioningService : Service() {

    /**
     * Each bus is looked up lazily, on first use, instead of when the service object is
     * constructed.
     */
    private val errorBus: DataBus<GalrivoLocationSdkError> by lazy { LocationFactory.getInstance().errorBus }
    private val stateBus: DataBus<GalrivoLocationSdkState> by lazy { LocationFactory.getInstance().stateBus }
    private val positionBus: DataBus<Position> by lazy { LocationFactory.getInstance().positionBus }
    private val headingBus: DataBus<Float> by lazy { LocationFactory.getInstance().headingBus }
    private val pitchBus: DataBus<Float> by lazy { LocationFactory.getInstance().pitchBus }
    private val rollBus: DataBus<Float> by lazy { LocationFactory.getInstance().rollBus }

    private val locationUploadManager: LocationUploadManager by lazy { LocationFactory.getInstance().locationUploadManager }

    protected val coreWrapper : CoreWrapper by lazy { LocationFactory.getInstance().coreWrapper }

    private val binder = ServiceBinder()

    private var stopState : GalrivoLocationSdkState = GalrivoLocationSdkState.STOPPED

    override fun onBind(intent: Intent): IBinder {
        return binder
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // START_STICKY makes Android recreate the service after it is killed and call this again
        // with a null intent, hence the nullable parameter.
        return START_STICKY
    }

    override fun onCreate() {
        super.onCreate()
        val appContext = applicationContext
        // initialise the SDK with the application context
        GalrivoSdk.initContext(appContext)
    }

    inner class ServiceBinder : Binder()

    protected fun onDirectionUpdate(direction: Float) {
        headingBus.put(direction)
    }

    protected fun onPitchUpdate(direction: Float) {
        pitchBus.put(direction)
    }

    protected fun onRollUpdate(direction: Float) {
        rollBus.put(direction)
    }

    /**
     * Uploads the position before publishing it; open so a subclass can change or extend this
     * step.
     */
    protected open fun onPositionUpdate(position: Position) {
        locationUploadManager.uploadLocation(position)
        positionBus.put(position)
    }

    protected fun onStateChanged(state: GalrivoLocationSdkState) {
        stateBus.put(state)
    }

    protected fun onErrorOccurred(error: GalrivoLocationSdkError, retriable: Boolean) {
        onStateChanged(GalrivoLocationSdkState.ERROR)
        errorBus.put(error)

        // Retriable errors leave the service running and stopState unchanged, so a later normal
        // destroy still reports STOPPED.
        if (!retriable) {
            stopState = GalrivoLocationSdkState.ERROR
            forceStop()
        }
    }

    protected fun forceStop() {
        stopForeground(true)
        stopSelf()
    }

    /**
     * Maps the four known requirement exceptions to SDK errors; any other Throwable is rethrown to
     * the caller.
     */
    protected fun getErrorFromThrowable(t: Throwable) : GalrivoLocationSdkError? {
        return when (t) {
            is MissingPermissionException -> GalrivoLocationSdkError.MissingPermission(t.permission)
            is BLENotSupportedException -> GalrivoLocationSdkError.BleNotSupported
            is BluetoothDisabledException -> GalrivoLocationSdkError.BluetoothDisabled
            is LocationDisabledException -> GalrivoLocationSdkError.LocationDisabled
            else -> throw t
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Published after super.onDestroy, so listeners see STOPPED, or ERROR when a non-retriable
        // error caused the stop.
        onStateChanged(stopState)
    }

    protected fun IPosition.toPosition() = Position(
            this.buildingUuid,
            this.mapUuid,
            this.latitude,
            this.longitude,
            this.uncertainty
    )
}
