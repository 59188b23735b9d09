/*
 * Hosts an indoor map view and connects it to the location SDK's error, position, heading and
 * state streams. The map delegate is built in onViewCreated, and mapView and currentMap throw
 * until then. startPositioningService, called from the location button, from onResume and from
 * permission results, replaces the service subscriptions and routes events to the map and to a
 * ServiceErrorHandler. Four disposable groups follow the create, view, resume and service-start
 * lifetimes. Building and map ids of each loaded map are saved in settings, so a later view can
 * reload that map when the config asks for it.
 */
package com.galrivo.android.fragments.sdk.map

import android.content.Context
import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.galrivo.android.common.CommonFactory
import com.galrivo.android.common.extensions.delegatedNotNull
import com.galrivo.android.common.extensions.extraOptional
import com.galrivo.android.common.extensions.StateHolder
import com.galrivo.android.common.extensions.StateHolderImpl
import com.galrivo.android.common.extensions.setGone
import com.galrivo.android.common.extensions.setVisible
import com.galrivo.android.common.extensions.stateProperty
import com.galrivo.android.common.reactive.disposable.CompositeDisposable
import com.galrivo.android.common.sdk.model.GalrivoMap
import com.galrivo.android.common.sdk.model.GalrivoPosition
import com.galrivo.android.fragments.FragmentsFactory
import com.galrivo.android.fragments.R
import com.galrivo.android.fragments.map.MapViewDelegate
import com.galrivo.android.fragments.modules.settings.GalrivoMapFragmentSettings
import com.galrivo.android.fragments.sdk.map.handler.ServiceErrorHandler
import com.galrivo.android.fragments.sdk.map.handler.StandardErrorHandler
import com.galrivo.android.location.LocationFactory
import com.galrivo.android.location.sdk.model.GalrivoLocationSdkError
import com.galrivo.android.location.sdk.model.GalrivoLocationSdkState
import com.galrivo.android.map.sdk.view.MapView

import kotlinx.android.synthetic.main.indoorway_fragment_map.view.*

import java.io.Serializable

open class GalrivoMapFragment : Fragment(), MapFragment, StateHolder by StateHolderImpl() {

    /**
     * Serializable so it can travel in the fragment arguments Bundle under the CONFIG key.
     */
    data class Config(
            var locationButtonVisible: Boolean = true,
            var startPositioningOnResume: Boolean = false,
            var loadLastKnownMap: Boolean = false,
            var reloadMapOnPositionChange: Boolean = true
    ) : Serializable

    companion object {

        private const val CONFIG = "config"

        /**
         * Without a config no arguments are set, so config falls back to getDefaultConfig().
         */
        @JvmStatic
        @JvmOverloads
        fun newInstance(context: Context, config: Config? = null): GalrivoMapFragment =
                if (config != null) {
                    val bundle = Bundle()
                    bundle.putSerializable(CONFIG, config)
                    Fragment.instantiate(context, GalrivoMapFragment::class.java.name, bundle)
                } else {
                    Fragment.instantiate(context, GalrivoMapFragment::class.java.name)
                } as GalrivoMapFragment
    }

    private var errorHandler: ServiceErrorHandler? = null
    /**
     * Starts false and is set by startPositioningService; canAutoStartService reads it so later
     * resumes restart the service.
     */
    private var serviceStarted by stateProperty("service_started", { false })

    override var lastKnownPosition: GalrivoPosition? = null
        protected set

    internal var mapViewDelegate: MapViewDelegate? = null

    /**
     * Reading this before initMapView runs in onViewCreated throws IllegalStateException, and so
     * does currentMap, which reads it.
     */
    override val mapView: MapView by delegatedNotNull(this::mapViewDelegate, { throw IllegalStateException("Map view is not initialized") })

    /**
     * newInstance stores a config under CONFIG only when one is given; otherwise
     * getDefaultConfig() supplies it.
     */
    private val config: Config by extraOptional(CONFIG) { getDefaultConfig() }

    private val settings: GalrivoMapFragmentSettings = FragmentsFactory.instance.galrivoMapFragmentSettings

    /**
     * Each group is disposed at its own point: created in onDestroy, resumed in onPause and view
     * in onDestroyView, while the service-start group is disposed on each new start.
     */
    private val createdCompositeDisposable = CompositeDisposable()
    private val resumedCompositeDisposable = CompositeDisposable()
    private val serviceStartCompositeDisposable = CompositeDisposable()
    private val viewCompositeDisposable = CompositeDisposable()

    override val currentMap: GalrivoMap? get() = mapView.currentMap()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Keeps a handler that startPositioningService may already have set, and creates the
        // standard one only when none exists.
        errorHandler = errorHandler ?: StandardErrorHandler(this)
    }

    /**
     * A method called for every position change.
     *
     * @param position
     * The new position.
     * @param reloadMapOnPositionChange
     * Should the map be automatically reloaded if the new position is on a different map
     * (different building and/or level).
     */
    protected open fun onPositionChanged(position: GalrivoPosition, reloadMapOnPositionChange: Boolean) {
        mapView.position.setPosition(position, reloadMapOnPositionChange)
    }

    /**
     * A method called for every heading change.
     *
     * @param angle
     * the new heading.
     */
    protected open fun onHeadingChanged(angle: Float) {
        mapView.position.setHeading(angle)
    }

    /**
     * Provides default config if none was passed in the fragment arguments.
     */
    protected open fun getDefaultConfig(): Config = Config()

    override fun onDestroy() {
        createdCompositeDisposable.dispose()
        super.onDestroy()
    }

    override fun onResume() {
        super.onResume()
        // Nests the service subscriptions under the resume group, which onPause disposes, before
        // deciding whether to restart them.
        resumedCompositeDisposable.add(serviceStartCompositeDisposable)
        if (canAutoStartService()) {
            startPositioningService()
        }
    }

    /**
     * True once the service has been started, or when the config sets startPositioningOnResume;
     * otherwise positioning waits for the button or a permission result.
     */
    private fun canAutoStartService(): Boolean {
        // If the service has already started, onResume-start is allowed.
        if (serviceStarted) {
            return true
        }

        // Otherwise, only allow start of the service on resume, if configured so.
        if (config.startPositioningOnResume) {
            return true
        }

        return false
    }

    override fun onPause() {
        resumedCompositeDisposable.dispose()
        // Drops any calibration in progress when the fragment leaves the foreground.
        mapView.calibration.discard()
        super.onPause()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.galrivo_fragment_map, container, false)!!
    }

    private fun subscribeToServiceStateChanges() {
        // startWith(STOPPED) sets the button before the SDK reports a state; the view is touched
        // on the main thread scheduler.
        LocationFactory.instance.stateChanges
                .startWith(GalrivoLocationSdkState.STOPPED)
                .observeOn(CommonFactory.instance.mainThreadScheduler)
                .subscribe {
                    // The button hides only while locating in the foreground and is shown in every
                    // other state.
                    view!!.fab.visibility = when (it) {
                        GalrivoLocationSdkState.STOPPED,
                        GalrivoLocationSdkState.STARTING,
                        GalrivoLocationSdkState.DETERMINING_LOCATION,
                        GalrivoLocationSdkState.LOCATING_BACKGROUND,
                        GalrivoLocationSdkState.ERROR -> View.VISIBLE
                        GalrivoLocationSdkState.LOCATING_FOREGROUND -> View.GONE
                    }

                    // Clicks are accepted only when STOPPED or in ERROR, so a start cannot be
                    // requested while one is already running. For example, DETERMINING_LOCATION
                    // leaves the button visible but disabled.
                    view!!.fab.isEnabled = when (it) {
                        GalrivoLocationSdkState.STOPPED,
                        GalrivoLocationSdkState.ERROR -> true
                        GalrivoLocationSdkState.STARTING,
                        GalrivoLocationSdkState.DETERMINING_LOCATION,
                        GalrivoLocationSdkState.LOCATING_FOREGROUND,
                        GalrivoLocationSdkState.LOCATING_BACKGROUND -> false
                    }
                }
                .addTo(viewCompositeDisposable)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        view.fab.setOnClickListener { startPositioningService() }

        // When the button is hidden, no state subscription is made at all.
        when (canShowLocationButton()) {
            true -> subscribeToServiceStateChanges()
            false -> view.fab.setGone()
        }

        // Must run before loadLastKnownMap, which reads mapView through the delegate.
        initMapView()
        loadLastKnownMap()

        // The activity is told last, once mapView is usable, and only if it implements the
        // listener.
        activity
                ?.let { it as? MapFragment.OnMapFragmentReadyListener }
                ?.onMapFragmentReady(this)
    }

    override fun onDestroyView() {
        viewCompositeDisposable.dispose()
        super.onDestroyView()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        // Starts the service for any result, whatever the request code or grant values.
        startPositioningService()
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    private fun initMapView() {
        // onMapLoad stores the building and map ids that loadLastKnownMap reads on a later view
        // creation.
        mapViewDelegate = MapViewDelegate(
                originalMapView = view!!.galrivoMapView,
                onMapLoadStarted = { view!!.progressView.setVisible() },
                onMapLoad = {
                    settings.lastBuildingUuid.set(it.buildingUuid)
                    settings.lastMapUuid.set(it.mapUuid)
                    view!!.progressView.setGone()
                },
                onMapLoadFailed = { view!!.progressView.visibility = View.GONE }
        )
    }

    private fun loadLastKnownMap() {
        // The progress view is shown before the config check.
        view!!.progressView.setVisible()

        if (config.loadLastKnownMap) {
            // An empty default means no map was stored. If either id is "", for example a building
            // with no map id, no load is attempted.
            val buildingUuid = settings.lastBuildingUuid.getOrDefault("")
            val mapUuid = settings.lastMapUuid.getOrDefault("")

            if (buildingUuid.isNotEmpty() && mapUuid.isNotEmpty()) {
                mapView.load(buildingUuid, mapUuid)
            }
        }
    }

    private fun canShowLocationButton(): Boolean {
        // Hidden when the config turns the button off, or once a BleNotSupported error has been
        // recorded in settings.
        return config.locationButtonVisible && !settings.bleNotSupportedCalled.getOrDefault(false)
    }

    /**
     * Should be called when permissions are granted.
     *
     * Starts listening to positioning errors, position changes and heading changes,
     * disposing of the previous subscriptions first.
     *
     * @param newErrorHandler
     * Handler for errors. If null, the previously set handler is kept.
     */
    override fun startPositioningService(newErrorHandler: ServiceErrorHandler?) {
        // A null argument keeps the previous handler, which onCreate defaults to
        // StandardErrorHandler.
        errorHandler = newErrorHandler ?: errorHandler
        serviceStarted = true

        // Disposes the previous service subscriptions, so repeated starts from the button, a
        // resume or a permission result do not stack duplicate listeners.
        serviceStartCompositeDisposable.dispose()

        // distinctUntilChanged drops an error equal to the previous one, and handlers run on the
        // main thread scheduler.
        LocationFactory.instance.errorBus
                .events
                .distinctUntilChanged()
                .observeOn(CommonFactory.instance.mainThreadScheduler)
                .subscribe {
                    when (it) {
                        is GalrivoLocationSdkError.BleNotSupported -> {
                            // False on the first BleNotSupported report and true afterwards, since
                            // the flag is set right after the handler runs; that flag also hides
                            // the location button in canShowLocationButton.
                            val calledBefore = settings.bleNotSupportedCalled.getOrDefault(false)
                            errorHandler?.onBleNotSupported(calledBefore)
                            settings.bleNotSupportedCalled.set(true)
                        }
                        is GalrivoLocationSdkError.MissingPermission -> {
                            // Wraps the single permission from the event into an array for the
                            // handler.
                            errorHandler?.onMissingPermissions(arrayOf(it.permission))
                        }
                        is GalrivoLocationSdkError.BluetoothDisabled -> {
                            errorHandler?.onBluetoothDisabled()
                        }
                        is GalrivoLocationSdkError.LocationDisabled -> {
                            errorHandler?.onLocationDisabled()
                        }
                        else -> Unit
                    }
                }
                .addTo(serviceStartCompositeDisposable)

        // No observeOn is applied here, unlike the error stream, so onPositionChanged runs on
        // whatever thread emits.
        LocationFactory.instance.positionChanges
                .subscribe {
                    onPositionChanged(it as GalrivoPosition, config.reloadMapOnPositionChange)
                    // Updated after onPositionChanged, so overrides still see the previous
                    // position in lastKnownPosition while handling the new one.
                    lastKnownPosition = it
                }
                .addTo(serviceStartCompositeDisposable)

        LocationFactory.instance.headingChanges
                .subscribe { onHeadingChanged(it) }
                .addTo(serviceStartCompositeDisposable)
    }
}
