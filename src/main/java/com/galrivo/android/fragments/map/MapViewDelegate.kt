/*
 * Wraps a MapView so the owner can react to load start, success and failure while callers keep
 * using the ordinary MapView interface. Most controllers forward to the wrapped view, and
 * calibration is replaced by a CalibrationControllerDelegate. The constructor installs its own
 * listeners on the wrapped view; each runs the owner's callback first, then any listener a caller
 * set on this wrapper.
 */
package com.galrivo.android.fragments.map

import com.galrivo.android.common.extensions.delegated
import com.galrivo.android.common.sdk.listeners.generic.Action0
import com.galrivo.android.common.sdk.listeners.generic.Action1
import com.galrivo.android.common.sdk.model.GalrivoMap
import com.galrivo.android.map.sdk.view.MapView

class MapViewDelegate(val originalMapView: MapView,
                      val onMapLoadStarted: () -> Unit,
                      onMapLoad: (GalrivoMap) -> Unit,
                      onMapLoadFailed: () -> Unit) : MapView {

    /**
     * Set by callers of the wrapper. The wrapped view's own slot is taken by the init block, so
     * assigning a listener on the original directly would replace the owner's callback.
     */
    override var onMapLoadCompletedListener: Action1<GalrivoMap>? = null

    override var onMapLoadFailedListener: Action0? = null

    override val selection: MapView.SelectionController by originalMapView::selection.delegated()

    override val touch: MapView.TouchController by originalMapView::touch.delegated()

    override val navigation: MapView.NavigationController by originalMapView::navigation.delegated()

    override val position: MapView.PositionController by originalMapView::position.delegated()

    override val camera: MapView.CameraController by originalMapView::camera.delegated()

    override val marker: MapView.MarkerController by originalMapView::marker.delegated()

    override val displayController: MapView.DisplayController by originalMapView::displayController.delegated()

    override val calibration: CalibrationControllerDelegate = CalibrationControllerDelegate(originalMapView.calibration, originalMapView.camera)

    init {
        originalMapView.onMapLoadCompletedListener = object : Action1<GalrivoMap> {
            override fun onAction(galrivoMap: GalrivoMap) {
                onMapLoad(galrivoMap)
                onMapLoadCompletedListener?.onAction(galrivoMap)
            }
        }

        originalMapView.onMapLoadFailedListener = object : Action0 {
            override fun onAction() {
                onMapLoadFailed()
                onMapLoadFailedListener?.onAction()
            }
        }
    }

    override fun currentMap(): GalrivoMap? {
        return originalMapView.currentMap()
    }

    override fun load(buildingUUID: String, mapUUID: String) {
        // The start callback fires before the load request is passed on.
        onMapLoadStarted()
        originalMapView.load(buildingUUID, mapUUID)
    }
}
