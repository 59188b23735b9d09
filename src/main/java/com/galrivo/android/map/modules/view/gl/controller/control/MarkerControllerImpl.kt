/*
 * Creates custom marker layers for the map controller and registers each one with the controller
 * at a priority as soon as it is built, so the returned layer is already attached.
 */
package com.galrivo.android.map.modules.view.gl.controller.control

import com.galrivo.android.map.modules.view.gl.controller.GLMapViewController
import com.galrivo.android.map.modules.view.gl.layers.items.labels.CustomMarkersLayerImpl
import com.galrivo.android.map.sdk.view.MapView
import com.galrivo.android.map.sdk.view.drawable.layers.MarkersLayer

/**
 * Allows to add custom markers.
 */
class MarkerControllerImpl(
    private val controller: GLMapViewController
) : MapView.MarkerController {

    /**
     * The priority used by the no-argument addLayer.
     */
    private val DEFAULT_LAYER_PRIORITY = 10f

    override fun addLayer(priority: Float): MarkersLayer {
        return CustomMarkersLayerImpl(controller).apply {
            controller.addLayer(this, priority)
        }
    }

    override fun addLayer(): MarkersLayer {
        return addLayer(DEFAULT_LAYER_PRIORITY)
    }
}
