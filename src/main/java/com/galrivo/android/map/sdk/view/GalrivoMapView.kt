package com.galrivo.android.map.sdk.view

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout

import com.galrivo.android.common.extensions.delegatedLateInit
import com.galrivo.android.common.sdk.listeners.generic.Action0
import com.galrivo.android.common.sdk.listeners.generic.Action1
import com.galrivo.android.common.sdk.model.GalrivoMap
import com.galrivo.android.common.sdk.model.toGalrivoMap
import com.galrivo.android.map.MapFactory
import com.galrivo.android.map.R
import com.galrivo.android.map.config.MapViewConfigInterface
import com.galrivo.android.map.modules.view.controller.MapViewController
import com.galrivo.android.map.modules.view.gl.layers.items.Layer
import com.galrivo.android.map.sdk.config.MapViewConfig

/**
 * Galrivo reference map view implementation.
 */
open class GalrivoMapView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0, val mapViewConfig: MapViewConfigInterface = MapViewConfig(context.applicationContext)) : RelativeLayout(context, attrs, defStyleAttr), MapView {

    /**
     * Never assigned in edit mode, so any member that reads it would throw
     * UninitializedPropertyAccessException in a layout preview.
     */
    protected lateinit var mapViewController: MapViewController

    // The controller is resolved lazily, it is created in init below
    override var onMapLoadCompletedListener: Action1<GalrivoMap>? by delegatedLateInit({ mapViewController::onMapLoadCompletedListener })

    /**
     * Reads and writes go to the controller's property, so the listener is kept only by the
     * controller.
     */
    override var onMapLoadFailedListener: Action0? by delegatedLateInit({ mapViewController::onMapLoadFailedListener })

    /**
     * Edit mode runs in a layout preview. There the controller is not created and only a fixed
     * background color is drawn.
     */
    init {
        if (!isInEditMode) {
            mapViewController = MapFactory.instance.getMapViewController(mapViewConfig)
            // The map view is added before the logo so the logo sits above it in drawing order.
            addView(mapViewController.getView(context), RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT)
            // The logo starts invisible. The controller receives it and decides when to show it.
            mapViewController.logoView = addLogoView()
            setBackgroundColor(mapViewConfig.mapOutdoorBackgroundColor)
        } else {
            setBackgroundColor(Color.parseColor("#232529"))
        }
    }

    /**
     * Builds the view from code with a custom config, using no attributes and no default style.
     */
    constructor(context: Context, mapViewConfig: MapViewConfigInterface) : this(context, null, 0, mapViewConfig)

    /**
     * Returns reference to the current map.
     *
     * @deprecated Renamed with [currentMap]()
     */
    @Deprecated("Renamed with currentMap()", ReplaceWith("mapView.currentMap()"))
    override val currentMap: GalrivoMap? get() = super.currentMap

    /**
     * Loads map specified by building and map UUID strings.
     *
     * @deprecated Renamed with load()
     */
    @Deprecated("Renamed with load()", ReplaceWith("mapView.load()"))
    override fun loadMap(buildingUUID: String, mapUUID: String) {
        super.loadMap(buildingUUID, mapUUID)
    }

    /**
     * Current map reference or null, if there is no current map.
     */
    override fun currentMap(): GalrivoMap? {
        // Null until the controller holds map data.
        return mapViewController.currentMapData?.toGalrivoMap()
    }

    /**
     * Entry point to access map features related to the selection.
     */
    override val selection: MapView.SelectionController get() = mapViewController.selection

    /**
     * Entry point to access map features related to the user touch gestures.
     */
    override val touch: MapView.TouchController get() = mapViewController.touch

    /**
     * Entry point to access map features related to the navigation.
     */
    override val navigation: MapView.NavigationController get() = mapViewController.navigation

    /**
     * Entry point to access map features related to the user position.
     */
    override val position: MapView.PositionController get() = mapViewController.position

    /**
     * Entry point to access map features related to the camera management.
     */
    override val camera: MapView.CameraController get() = mapViewController.camera

    /**
     * Entry point to access map features related to the markers.
     */
    override val marker: MapView.MarkerController get() = mapViewController.marker

    override val displayController: MapView.DisplayController get() = mapViewController.displayController

    override val calibration: MapView.CalibrationController get() = mapViewController.calibration

    /**
     * A 128x64 dp logo in the bottom-left corner, with a 10 dp left margin and a 2 dp bottom
     * margin.
     */
    private fun addLogoView(): ImageView {
        val params = RelativeLayout.LayoutParams(getPx(128), getPx(64))
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
        params.addRule(RelativeLayout.ALIGN_PARENT_LEFT)
        params.bottomMargin = getPx(2)
        params.leftMargin = getPx(10)
        val imageView = ImageView(context)
        imageView.setImageResource(R.drawable.powered_by)
        imageView.visibility = View.INVISIBLE
        addView(imageView, params)
        return imageView
    }

    /**
     * Converts dp to whole pixels for the current screen density. For example, 128 dp at density
     * 2.0 gives 256 px.
     */
    private fun getPx(dip: Int) =
            Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip.toFloat(), resources.displayMetrics))

    /**
     * The deprecated loadMap delegates through the MapView default, so both entry points should
     * end up at the controller.
     */
    override fun load(buildingUUID: String, mapUUID: String) {
        mapViewController.loadMap(buildingUUID, mapUUID)
    }

    fun addLayer(layer: Layer, priority: Float): GalrivoMapView {
        mapViewController.addLayer(layer, priority)
        return this
    }

    /**
     * Along with moving this view forward among its siblings, the map's display controller is also
     * asked to bring its own content forward.
     */
    override fun bringToFront() {
        super.bringToFront()
        displayController.bringToFront()
    }
}
