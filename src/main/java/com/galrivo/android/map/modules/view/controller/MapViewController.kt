/*
 * Defines the shared base for map view controllers. Subclasses supply map loading, layering, view
 * creation and stopping. This class holds the listener slots, the logo view, the last known
 * position and the current map data. Load outcomes reach the completed and failed listeners only
 * through the two protected helpers, which first hop onto the main thread.
 */
package com.galrivo.android.map.modules.view.controller

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.ImageView

import com.galrivo.android.common.model.map.MapData
import com.galrivo.android.common.model.position.Position
import com.galrivo.android.common.sdk.listeners.generic.Action0
import com.galrivo.android.common.sdk.listeners.generic.Action1
import com.galrivo.android.common.sdk.model.Coordinates
import com.galrivo.android.common.sdk.model.GalrivoMap
import com.galrivo.android.common.sdk.model.toGalrivoMap
import com.galrivo.android.map.MapFactory
import com.galrivo.android.map.model.MapLoadResult
import com.galrivo.android.map.modules.view.gl.layers.items.Layer
import com.galrivo.android.map.sdk.listeners.OnObjectSelectedListener
import com.galrivo.android.map.sdk.view.MapViewControlProvider
import com.galrivo.android.map.utils.coordinates.CoordinatesTranslator

abstract class MapViewController() : MapViewControlProvider {

    abstract fun isMapLoaded(): Boolean

    abstract fun isOnCurrentMap(position: Position): Boolean

    abstract fun loadMap(buildingUUID: String, mapUUID: String, revisionUuid: String? = null)

    abstract fun loadMapForPosition(position: Position)

    abstract fun addLayer(layer: Layer, priority: Float): MapViewController

    abstract fun getView(context: Context): View

    abstract fun stop()

    /**
     * Posts to the main looper so the listener always runs on the UI thread. The listener is read
     * when the runnable runs, not when it is posted, so a listener set or cleared in between is
     * the one used, and a null listener turns the post into a no-op.
     */
    protected fun passOnMapLoadCompletedToListener(mapLoadResult: MapLoadResult) {
        Handler(Looper.getMainLooper()).post {
            onMapLoadCompletedListener?.onAction(mapLoadResult.mapData.toGalrivoMap())
        }
    }

    protected fun passOnMapLoadFailedToListener() {
        Handler(Looper.getMainLooper()).post {
            onMapLoadFailedListener?.onAction()
        }
    }

    /**
     * Fetched once from the MapFactory singleton when the controller is constructed, and shared by
     * subclasses for coordinate conversion.
     */
    val coordinatesTranslator: CoordinatesTranslator = MapFactory.getInstance().coordinatesTranslator

    var onObjectSelectedListener: OnObjectSelectedListener? = null
    var onRotateListener: Action0? = null
    var onZoomListener: Action0? = null
    var onMoveListener: Action0? = null
    var onMapLoadCompletedListener: Action1<GalrivoMap>? = null
    var onMapLoadFailedListener: Action0? = null
    var onClickListener: Action1<in Coordinates>? = null
    var logoView: ImageView? = null

    var lastKnownPosition: Position? = null
    /**
     * Starts as null. The traffic controller reads it to look up indoor objects by id, so
     * selection finds nothing until it is set.
     */
    var currentMapData: MapData? = null
}
