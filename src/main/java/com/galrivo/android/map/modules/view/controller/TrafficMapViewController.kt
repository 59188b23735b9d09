/*
 * Specializes the GL controller for a traffic map. Each load requests map data and sprite sheets
 * together. After a load, it shows or hides the logo watermark and resets the selection. Selection
 * goes through the inner SelectionControllerImpl, which hit-tests the rooms layer and looks
 * objects up by id in currentMapData. The outer onObjectSelectedListener can veto each pick and
 * receives the result.
 */
package com.galrivo.android.map.modules.view.controller

import android.content.Context
import android.view.View

import com.galrivo.android.common.CommonFactory
import com.galrivo.android.common.extensions.delegated
import com.galrivo.android.common.model.icons.sprites.SpriteSheet
import com.galrivo.android.common.model.map.BuildingMapAndRevision
import com.galrivo.android.common.model.map.MapData
import com.galrivo.android.common.model.map.elements.IndoorObject
import com.galrivo.android.common.reactive.Observable
import com.galrivo.android.common.sdk.model.Coordinates
import com.galrivo.android.map.MapFactory
import com.galrivo.android.map.config.MapViewConfigInterface
import com.galrivo.android.map.model.MapLoadResult
import com.galrivo.android.map.modules.view.gl.controller.GLMapViewController
import com.galrivo.android.map.renderer.figures.GLPolygon
import com.galrivo.android.map.sdk.listeners.OnObjectSelectedListener
import com.galrivo.android.map.sdk.view.MapView

class TrafficMapViewController(context: Context,
                               mapViewConfig: MapViewConfigInterface) : GLMapViewController(context, mapViewConfig) {

    override val selection: MapView.SelectionController = SelectionControllerImpl()

    private val watermarkControl = MapFactory.getInstance().watermarkControl
    private val buildingsApi = CommonFactory.getInstance().buildingsApi
    private val logosApi = CommonFactory.getInstance().logosApi

    /**
     * Runs after the base load handling. Deselect comes last so that any highlight left on the
     * rooms layer is cleared and the listener hears onSelectionCleared.
     */
    override fun onMapLoaded(mapLoadResult: MapLoadResult) {
        super.onMapLoaded(mapLoadResult)
        switchWatermarkVisibility(mapLoadResult.mapData)
        selection.deselect()
    }

    private fun switchWatermarkVisibility(mapData: MapData) {
        val uuid =  mapData.uuid

        setWatermarkVisible(watermarkControl.isWatemarkVisible(mapData.tag, uuid))
    }

    private fun setWatermarkVisible(visible: Boolean) {
        // With no logo view there is nothing to toggle. The posted block rechecks logoView,
        // because it may have been cleared before the block runs.
        if (logoView == null) return

        logoView?.post {
            logoView?.visibility = when (visible) {
                true -> View.VISIBLE
                false -> View.GONE
            }
        }
    }

    /**
     * Combines the map request with the sprite sheet request. Only the building and map UUIDs go
     * to the buildings API, while the whole BuildingMapAndRevision is kept in the result.
     */
    override fun newMapLoad(buildingMapAndRevision: BuildingMapAndRevision): Observable<MapLoadResult>
            = getMap(buildingMapAndRevision).combineLatest(getSpriteSheets(),
            { mapData, spriteSheets -> MapLoadResult(buildingMapAndRevision, mapData, spriteSheets) })

    private fun getMap(buildingMapAndRevision: BuildingMapAndRevision) : Observable<MapData> =
            buildingsApi.getMap(buildingMapAndRevision.buildingUUID, buildingMapAndRevision.mapUUID)

    private fun getSpriteSheets() : Observable<List<SpriteSheet>> =
            logosApi.getSpriteSheet(SPRITE_SIZE_PX)


    inner class SelectionControllerImpl : MapView.SelectionController {

        // Tied through delegated to the outer controller's property, so the listener set here is
        // the same one the base class holds.
        override var onObjectSelectedListener: OnObjectSelectedListener? by delegated(this@TrafficMapViewController::onObjectSelectedListener)

        override fun selectObjectAt(latitude: Double, longitude: Double) = super.selectObjectAt(latitude, longitude)

        override fun selectObjectAt(coordinates: Coordinates) = super.selectObjectAt(coordinates)

        override fun selectObjectAt(coordinates: Coordinates, callListener: Boolean) = super.selectObjectAt(coordinates, callListener)

        // Example: a point inside a polygon of area 120 and a polygon of area 15 hits both. The
        // area 15 object is offered to the listener first, and the area 120 one is chosen only if
        // the first is rejected. With no hit or no accepted object, a true callListener leads to
        // deselect, which clears the layer.
        override fun selectObjectAt(latitude: Double, longitude: Double, callListener: Boolean) {
            val coordinates = Coordinates(latitude, longitude)
            val coords = coordinatesTranslator.coordinatesToWorld(coordinates)
            val objectToSelect = getObjectToSelect(layers.roomsLayer.getObjectsAt(renderer, coords.x, coords.y))
            objectToSelect?.let {
                layers.roomsLayer.selectObject(it.id)
            }

            if (callListener) {
                passSelectionToListener(objectToSelect)
            }
        }

        // Smallest polygons first, so the innermost selectable object wins
        private fun getObjectToSelect(selectedList: List<GLPolygon>) =
                selectedList.sortedBy { it.area }
                        .mapNotNull { getObjectById(it.id) }
                        .let { findFirstThatCanBeSelected(it) }

        override fun selectObject(id: String) = super.selectObject(id)

        // An unknown id does nothing, not even a deselect. Unlike selection by coordinates, no
        // canObjectBeSelected check is made before highlighting.
        override fun selectObject(id: String, callListener: Boolean) {
            getObjectById(id)?.also { selectedObject ->
                layers.roomsLayer.selectObject(id)

                if (callListener) {
                    passSelectionToListener(selectedObject)
                }
            }
        }

        override fun deselect() {
            layers.roomsLayer.clearSelection()
            onObjectSelectedListener?.onSelectionCleared()
        }


        // A null pick and a missing listener both end in deselect. That also clears a highlight
        // the caller has just set on the rooms layer.
        private fun passSelectionToListener(selected: IndoorObject?) = when {
            selected == null                             -> deselect()
            onObjectSelectedListener == null             -> deselect()
            else                                         ->
                onObjectSelectedListener?.onObjectSelected(selected)
        }

        // Linear search of the current map's objects. Yields null when no map data is loaded or no
        // object carries that indoorObjectId.
        private fun getObjectById(id: String): IndoorObject? =
                currentMapData?.osm?.objects?.find { id == it.properties?.indoorObjectId }

        // With no listener, the elvis operator yields false for every candidate, so nothing is
        // chosen.
        private fun findFirstThatCanBeSelected(candidates: List<IndoorObject>): IndoorObject? =
                candidates.find { onObjectSelectedListener?.canObjectBeSelected(it) ?: false }
    }
}
