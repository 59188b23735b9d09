/*
 * Base class for a map view drawn on an OpenGL surface; it owns the surface view, its renderer,
 * the layer collection and one controller of each kind, each built with this object. A load runs
 * from loadMap through performMapLoad to the subclass's newMapLoad observable and on to
 * onMapLoaded, which stores currentMapData and queues drawing on the surface view. Drawing waits
 * for the surface: render parks data in pendingMapData, and the callback given to the surface view
 * draws it later if it arrived first. isMapLoaded turns true only after onMapRender finishes a
 * draw.
 */
package com.galrivo.android.map.modules.view.gl.controller

import android.content.Context
import android.graphics.PointF
import android.view.View

import com.galrivo.android.common.CommonFactory
import com.galrivo.android.common.model.map.BuildingMapAndRevision
import com.galrivo.android.common.model.map.MapData
import com.galrivo.android.common.model.map.elements.IndoorPolygon
import com.galrivo.android.common.model.position.Position
import com.galrivo.android.common.modules.routing.beans.Routing
import com.galrivo.android.common.reactive.Observable
import com.galrivo.android.common.reactive.disposable.CompositeDisposable
import com.galrivo.android.common.reactive.disposable.Disposable
import com.galrivo.android.common.sdk.listeners.generic.Action1
import com.galrivo.android.map.MapFactory
import com.galrivo.android.map.config.MapViewConfigInterface
import com.galrivo.android.map.model.MapLoadResult
import com.galrivo.android.map.modules.view.controller.MapViewController
import com.galrivo.android.map.modules.view.gl.controller.control.CalibrationControllerImpl
import com.galrivo.android.map.modules.view.gl.controller.control.CameraControllerImpl
import com.galrivo.android.map.modules.view.gl.controller.control.DisplayControllerImpl
import com.galrivo.android.map.modules.view.gl.controller.control.MarkerControllerImpl
import com.galrivo.android.map.modules.view.gl.controller.control.NavigationControllerImpl
import com.galrivo.android.map.modules.view.gl.controller.control.PositionControllerImpl
import com.galrivo.android.map.modules.view.gl.controller.control.TouchControllerImpl
import com.galrivo.android.map.modules.view.gl.layers.LayersCollection
import com.galrivo.android.map.modules.view.gl.layers.items.Layer
import com.galrivo.android.map.modules.view.gl.sprites.SpriteCollectionProgramConverter
import com.galrivo.android.map.renderer.GLRenderer
import com.galrivo.android.map.sdk.view.MapView
import com.galrivo.android.map.surface.GLRendererSurfaceView
import com.galrivo.android.map.surface.GLRendererSurfaceViewImpl

import java.util.concurrent.atomic.AtomicBoolean

abstract class GLMapViewController(protected val context: Context, val mapViewConfig: MapViewConfigInterface) : MapViewController() {
    val SPRITE_SIZE_PX = 128

    val routing: Routing = CommonFactory.getInstance().getRouting()
    val layers: LayersCollection = MapFactory.getInstance().getLayersCollection(this)

    val surfaceView = initSurfaceView()
    /**
     * Must stay below surfaceView, because initRenderer reads surfaceView and properties are set
     * in declaration order.
     */
    val renderer = initRenderer()

    override val calibration: MapView.CalibrationController = CalibrationControllerImpl(this)
    override val touch: MapView.TouchController = TouchControllerImpl(this)
    override val navigation: MapView.NavigationController = NavigationControllerImpl(this)
    override val camera: MapView.CameraController = CameraControllerImpl(this)
    override val position: MapView.PositionController = PositionControllerImpl(this)
    override val marker: MapView.MarkerController = MarkerControllerImpl(this)
    override val displayController: MapView.DisplayController = DisplayControllerImpl(this)

    private val isSurfaceReady = AtomicBoolean(false)
    /**
     * Starts false; it is cleared when a pending map starts drawing and set once onMapRender
     * completes.
     */
    private val isMapLoaded = AtomicBoolean()

    /**
     * Redrawn with the position whenever a map is rendered, so a heading set before the map is
     * ready is not lost.
     */
    var lastHeading: Float? = null
    private var mapLoadSubscription: Disposable? = null

    /**
     * Holds at most one map waiting to be drawn; a newer map replaces an older one still waiting.
     */
    private var pendingMapData: MapData? = null
    private var compositeDisposable: CompositeDisposable = CompositeDisposable()

    private fun initSurfaceView(): GLRendererSurfaceView {
        // Layers are initialised before the ready flag is set, because renderPendingMap then draws
        // through them; any map that arrived before the surface is drawn here.
        return GLRendererSurfaceViewImpl(this, context) {
            initLayers()
            isSurfaceReady.set(true)
            renderPendingMap()
        }
    }

    private fun initRenderer(): GLRenderer {
        val renderer = surfaceView.renderer
        // The viewport value is ignored; every surface change reloads the layers' textures.
        renderer.onSurfaceChangedListener = Action1 { viewPort ->
            layers.loadTextures(surfaceView)
        }
        return renderer
    }

    protected abstract fun newMapLoad(buildingMapAndRevision: BuildingMapAndRevision): Observable<MapLoadResult>

    override fun loadMap(buildingUUID: String, mapUUID: String, revisionUuid: String?) {
        performMapLoad(BuildingMapAndRevision(buildingUUID, mapUUID, revisionUuid))
    }

    private fun performMapLoad(buildingMapAndRevision: BuildingMapAndRevision) {
        // Disposing the previous load means a slower, earlier request cannot reach onMapLoaded
        // after a newer one.
        mapLoadSubscription?.dispose()
        mapLoadSubscription = newMapLoad(buildingMapAndRevision)
                .doOnNext {
                    this.onMapLoaded(it)
                }
                .doOnError {
                    // Errors are reported to the listener here, upstream of
                    // retryOnInternetConnection.
                    this.passOnMapLoadFailedToListener()
                }
                .retryOnInternetConnection(context)
                .subscribe()
                .addTo(compositeDisposable)
    }

    protected open fun onMapLoaded(mapLoadResult: MapLoadResult) {
        val mapData = mapLoadResult.mapData

        // init coordinates translator
        mapData.osm?.bounds?.let {
            // Bounds and routing nodes are set before currentMapData is published and rendering is
            // queued.
            coordinatesTranslator.initBoundingBox(it)
        }
        mapData.paths?.nodes?.let {
            routing.setNodes(it)
        }

        currentMapData = mapData

        renderCurrentMap()

        // The sprite collection is built on the calling thread; the queued job below draws icons
        // and calls the completion listener only if currentMapData is still set.
        val spriteCollection = SpriteCollectionProgramConverter(this, mapLoadResult.spriteSheets)
        surfaceView.queueEvent {
            currentMapData?.let {
                layers.iconsLayer.renderIcons(surfaceView, spriteCollection, it)
                passOnMapLoadCompletedToListener(mapLoadResult)
            }
        }
    }

    private fun initLayers() {
        layers.init()
    }

    fun renderCurrentMap() {
        surfaceView.queueEvent {
            currentMapData?.let {
                render(it)
            }
        }
    }

    private fun render(mapData: MapData?) {
        // Maps without osm data are skipped and leave any pending map untouched.
        if (mapData?.osm == null) {
            return
        }

        // render map only when surface view is ready
        pendingMapData = mapData
        renderPendingMap()
    }

    private fun renderPendingMap() {
        if (pendingMapData == null) {
            return
        }

        if (!isSurfaceReady.get()) {
            return
        }

        val mapData = pendingMapData
        // Cleared before drawing so each pending map is drawn at most once; isMapLoaded stays
        // false during the draw.
        pendingMapData = null
        isMapLoaded.set(false)

        mapData?.also { onMapRender(it) }
    }

    private fun onMapRender(mapData: MapData) {
        // With no osm data nothing is drawn and isMapLoaded stays false.
        mapData.osm?.let {
            layers.onMapRenderStart()

            mapData.outline?.let {
                // Only IndoorPolygon objects are drawn; a null object list becomes an empty list.
                layers.buildingOutlineLayer.renderBuildingOutline(it.objects?.filterIsInstance<IndoorPolygon>() ?: emptyList())
            }

            layers.roomsLayer.renderRooms(
                mapData.osm?.objects?.filterIsInstance<IndoorPolygon>() ?: emptyList()
            )

            it.bounds?.let { bounds ->
                val anchorPoint = PointF(bounds.widthMeters.toFloat(), bounds.heightMeters.toFloat())
                surfaceView.renderer.resetView(anchorPoint)
            }

            lastKnownPosition?.also { position ->
                if (isOnCurrentMap(position)) {
                    layers.positionLayer.renderPosition(position)
                    lastHeading?.also { value ->
                        layers.positionLayer.renderHeading(
                            position,
                            value
                        )
                    }
                }
            }

            isMapLoaded.set(true)

            invalidate()
        }
    }

    override fun getView(context: Context) = surfaceView as View

    override fun isMapLoaded(): Boolean {
        return isMapLoaded.get()
    }

    fun isMapLoading(): Boolean {
        // True only while a subscription exists and is not disposed; before any load it is null,
        // which compares as false.
        return mapLoadSubscription?.isDisposed()  == false
    }

    override fun loadMapForPosition(position: Position) {
        // Skips reloading when the position already lies on the shown map.
        if (isOnCurrentMap(position)) {
            return
        }

        loadMap(position.buildingUuid, position.mapUuid)
    }

    override fun isOnCurrentMap(position: Position): Boolean {
        // Both the building id and the map id must match.
        return currentMapData?.building?.uuid == position.buildingUuid &&
            currentMapData?.uuid == position.mapUuid
    }

    override fun addLayer(layer: Layer, priority: Float): MapViewController {
        layers.addLayer(layer, priority)
        return this
    }

    protected fun invalidate() {
        surfaceView.requestRender()
    }

    override fun stop() {
        // Disposes every map load subscription added by performMapLoad.
        compositeDisposable.dispose()
    }
}
