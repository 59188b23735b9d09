/*
 * Builds the location SDK's services lazily and shares them, giving each one what it depends on
 * from this same factory. The state, error, position, heading, pitch and roll buses belong to the
 * factory instance, so reset gives new buses too, and anyone who captured the old instance keeps
 * the old ones. System services, sensor wrappers and discovery configs are made fresh on every
 * read, while everything declared with provideSingleton is built once per instance. The network
 * client and app context come from CommonFactory, which must be set up before first use.
 */
package com.galrivo.android.location

import android.bluetooth.le.ScanSettings
import android.content.Context
import android.hardware.SensorManager
import android.location.LocationManager
import com.galrivo.android.common.CommonFactory
import com.galrivo.android.common.factory.provideSingleton
import com.galrivo.android.common.model.position.Position
import com.galrivo.android.common.modules.internal.network.adapter.reactive.ObservableCallAdapterFactory
import com.galrivo.android.common.modules.internal.network.parser.bytes.BinaryFileConverterFactory
import com.galrivo.android.common.reactive.Observable
import com.galrivo.android.common.sdk.tools.settings.source.SharedPreferencesSettingsStorage
import com.galrivo.android.location.modules.broadcast.DataBus
import com.galrivo.android.location.modules.broadcast.bluetooth.BluetoothStateReceiver
import com.galrivo.android.location.modules.broadcast.location.LocationStateReceiver
import com.galrivo.android.location.modules.fingerprinting.BleDiscoveryControllerBalanced
import com.galrivo.android.location.modules.fingerprinting.BleDiscoveryControllerLowPower
import com.galrivo.android.location.modules.fingerprinting.config.BleDiscoveryConfig
import com.galrivo.android.location.modules.fingerprinting.core.wrapper.CoreWrapper
import com.galrivo.android.location.modules.fingerprinting.core.wrapper.CoreWrapperNativeImpl
import com.galrivo.android.location.modules.fingerprinting.measurements.ble.controller.filtered.FilteredBleDiscoveryController
import com.galrivo.android.location.modules.fingerprinting.measurements.ble.controller.filtered.FilteredBleDiscoveryControllerImpl
import com.galrivo.android.location.modules.fingerprinting.measurements.ble.controller.raw.BleDiscoveryController
import com.galrivo.android.location.modules.location.BackgroundServiceController
import com.galrivo.android.location.modules.location.BackgroundServiceControllerImpl
import com.galrivo.android.location.modules.location.requirements.LocationRequirementsHelper
import com.galrivo.android.location.modules.location.requirements.LocationRequirementsHelperImpl
import com.galrivo.android.location.modules.location.service.HeadingChangesLambda
import com.galrivo.android.location.modules.location.service.PitchChangesLambda
import com.galrivo.android.location.modules.location.service.RollChangesLambda
import com.galrivo.android.location.modules.location.service.ServiceStartProvider
import com.galrivo.android.location.modules.location.service.impl.delegation.PositionListenerDelegation
import com.galrivo.android.location.modules.location.service.impl.delegation.PositionListenerDelegationImpl
import com.galrivo.android.location.modules.location.synchronisation.radio.RadioMapsApi
import com.galrivo.android.location.modules.location.synchronisation.radio.RadioSync
import com.galrivo.android.location.modules.location.synchronisation.radio.RadioSyncImpl
import com.galrivo.android.location.modules.proximity.background.scanner.BackgroundBleScanner
import com.galrivo.android.location.modules.proximity.background.scanner.BackgroundBleScannerImpl
import com.galrivo.android.location.modules.proximity.background.settings.ProximitySettings
import com.galrivo.android.location.modules.proximity.background.setup.BackgroundJobSetup
import com.galrivo.android.location.modules.proximity.background.setup.BackgroundJobSetupImpl
import com.galrivo.android.location.modules.proximity.foreground.ProximityEventsHandler
import com.galrivo.android.location.modules.proximity.foreground.ProximityEventsHandlerImpl
import com.galrivo.android.location.modules.proximity.tracking.location.LocationUploadManager
import com.galrivo.android.location.modules.proximity.tracking.location.LocationUploadManagerImpl
import com.galrivo.android.location.modules.sensors.SensorCompat
import com.galrivo.android.location.modules.sensors.SensorControlModule
import com.galrivo.android.location.modules.sensors.SensorControlModuleImpl
import com.galrivo.android.location.sdk.background.BackgroundNotificationBuilder
import com.galrivo.android.location.sdk.background.EmptyBackgroundNotificationBuilder
import com.galrivo.android.location.sdk.model.GalrivoLocationSdkError
import com.galrivo.android.location.sdk.model.GalrivoLocationSdkState
import retrofit2.Retrofit
import retrofit2.converter.jackson.JacksonConverterFactory

/**
 * Holds the location SDK's shared parts. Reached as `LocationFactory.instance` or
 * `LocationFactory.getInstance()`; [reset] drops them all, so each is built again on its next use.
 * The positioning service puts its state, errors, positions and headings on the buses; the
 * position, heading, pitch and roll changes run that service while anyone subscribes to them.
 */
class LocationFactory private constructor() {

    /**
     * Read on every use rather than stored, so this always reflects CommonFactory's current
     * context.
     */
    private val context: Context
        get() = CommonFactory.instance.context

    val stateBus = DataBus<GalrivoLocationSdkState>()
    val errorBus = DataBus<GalrivoLocationSdkError>()
    val positionBus = DataBus<Position>()
    val headingBus = DataBus<Float>()
    val pitchBus = DataBus<Float>()
    val rollBus = DataBus<Float>()

    /**
     * One shared run of the positioning service for all the changes below: it starts with the
     * first subscriber and stops when the last one is disposed.
     */
    private val serviceRunning: Observable<Any> by provideSingleton(ServiceStartProvider)

    /**
     * Reads the bus directly and, unlike the changes below, does not start the positioning
     * service.
     */
    val stateChanges: Observable<GalrivoLocationSdkState>
        get() = stateBus.events

    /**
     * Each subscriber receives positions from the bus only while the shared service run that
     * serviceRunning.connect ties it to is active. provideSingleton makes every caller share one
     * observable.
     */
    val positionChanges: Observable<Position> by provideSingleton {
        serviceRunning.connect<Position> { emitter -> positionBus.events.subscribe(onNext = emitter::onNext) }
    }

    val headingChanges: Observable<Float> by provideSingleton {
        // Heading, pitch and roll pass each bus value through their own lambda to the emitter,
        // whereas positions go to emitter.onNext unchanged.
        serviceRunning.connect<Float> { emitter -> headingBus.events.subscribe(onNext = HeadingChangesLambda(emitter)) }
    }

    val pitchChanges: Observable<Float> by provideSingleton {
        serviceRunning.connect<Float> { emitter -> pitchBus.events.subscribe(onNext = PitchChangesLambda(emitter)) }
    }

    val rollChanges: Observable<Float> by provideSingleton {
        serviceRunning.connect<Float> { emitter -> rollBus.events.subscribe(onNext = RollChangesLambda(emitter)) }
    }

    /**
     * A new system service lookup on every read; the context decides which manager comes back.
     */
    val sensorManager: SensorManager
        get() = context.getSystemService(Context.SENSOR_SERVICE) as SensorManager

    /**
     * Wraps a newly looked-up SensorManager on every read, so two reads give two different
     * objects.
     */
    val sensorCompat: SensorCompat
        get() = SensorCompat(sensorManager)

    val locationManager: LocationManager
        get() = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager

    /**
     * Built once per factory instance on first read, then shared by everything that asks for it.
     */
    internal val sensorControlModule: SensorControlModule by provideSingleton { SensorControlModuleImpl() }

    val coreWrapper: CoreWrapper by provideSingleton { CoreWrapperNativeImpl() }

    internal val locationUploadManager: LocationUploadManager by provideSingleton { LocationUploadManagerImpl() }

    /**
     * The balanced config keeps all the defaults. The low-power config below changes only
     * scanMode.
     */
    fun getBleDiscoveryConfigBalanced() = BleDiscoveryConfig()

    fun getBleDiscoveryConfigLowPower() = BleDiscoveryConfig(scanMode = ScanSettings.SCAN_MODE_LOW_POWER)

    /**
     * Built from a provider object instead of a lambda. Each mode gets its own raw controller.
     */
    val bleDiscoveryControllerBalanced: BleDiscoveryController by provideSingleton(BleDiscoveryControllerBalanced)

    val bleDiscoveryControllerLowPower: BleDiscoveryController by provideSingleton(BleDiscoveryControllerLowPower)

    /**
     * Each filtered controller wraps the raw controller of the same mode, so filtered and
     * unfiltered readers of one mode share a single scanner.
     */
    internal val filteredBleDiscoveryControllerBalanced: FilteredBleDiscoveryController by provideSingleton {
        FilteredBleDiscoveryControllerImpl(bleDiscoveryControllerBalanced)
    }

    internal val filteredBleDiscoveryControllerLowPower: FilteredBleDiscoveryController by provideSingleton {
        FilteredBleDiscoveryControllerImpl(bleDiscoveryControllerLowPower)
    }

    val bluetoothStateReceiver: BluetoothStateReceiver by provideSingleton { BluetoothStateReceiver() }

    val locationStateReceiver: LocationStateReceiver by provideSingleton { LocationStateReceiver() }

    /**
     * Built over the app context read at first use.
     */
    val locationReqirementsHelper: LocationRequirementsHelper by provideSingleton { LocationRequirementsHelperImpl(context) }

    /**
     * Persists in the "galrivo_proximity" preferences file. Stored values outlive reset and
     * process restarts.
     */
    val proximitySettings: ProximitySettings by provideSingleton {
        ProximitySettings(SharedPreferencesSettingsStorage(context, "galrivo_proximity"))
    }

    internal val proximityEventsHandler: ProximityEventsHandler by provideSingleton { ProximityEventsHandlerImpl(context) }

    /**
     * Base URL, authorized HTTP client and JSON mapper are read from CommonFactory the first time
     * this is used and stay fixed for this factory instance. Retrofit tries converters in the
     * order they were added, so binary-file bodies reach BinaryFileConverterFactory before Jackson
     * handles everything else.
     */
    val radioMapsApi: RadioMapsApi by provideSingleton {
        Retrofit.Builder()
            .baseUrl(CommonFactory.instance.networkConfig.apiUrl)
            .client(CommonFactory.instance.apiAuthorizedOkHttpBuilder().build())
            .addCallAdapterFactory(ObservableCallAdapterFactory.create())
            .addConverterFactory(BinaryFileConverterFactory.create())
            .addConverterFactory(JacksonConverterFactory.create(CommonFactory.instance.getJsonMapper()))
            .build()
            .create(RadioMapsApi::class.java)
    }

    val radioSync: RadioSync by provideSingleton { RadioSyncImpl() }

    val backgroundBleScanner: BackgroundBleScanner by provideSingleton { BackgroundBleScannerImpl() }

    internal val backgroundServiceController: BackgroundServiceController by provideSingleton { BackgroundServiceControllerImpl() }

    internal val backgroundJobSetup: BackgroundJobSetup by provideSingleton { BackgroundJobSetupImpl() }

    internal val positionListenerDelegation: PositionListenerDelegation by provideSingleton { PositionListenerDelegationImpl() }

    /**
     * The notification shown while the positioning service runs; by default a bare one on a
     * channel named after the app.
     */
    var backgroundNotificationBuilder: BackgroundNotificationBuilder by provideSingleton {
        // Uses the app's label from the package manager as the text passed to the default builder.
        EmptyBackgroundNotificationBuilder(context.applicationInfo.loadLabel(context.packageManager).toString())
    }

    companion object {
        @JvmField
        @Volatile
        var instance = LocationFactory()

        @JvmStatic
        fun getInstance() = instance

        @JvmStatic
        fun reset() {
            // Swaps in a fresh factory. Objects built by the previous one keep running, and code
            // that captured it, such as a running ForegroundPositioningService, keeps using it.
            instance = LocationFactory()
        }
    }
}
