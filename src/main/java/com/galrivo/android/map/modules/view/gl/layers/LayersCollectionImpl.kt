/*
 * Holds five built-in layers obtained from MapFactory plus layers added at runtime, and registers
 * each layer's GL programs with the controller's renderer at distinct priorities. init gives the
 * built-ins fixed bands from 0 to 4.9, then sets up any extra layers. addLayer records an extra
 * layer and queues its setup on the surface view. onMapRenderStart unregisters, destroys and drops
 * every extra layer.
 */
package com.galrivo.android.map.modules.view.gl.layers

import com.galrivo.android.map.modules.view.gl.controller.GLMapViewController
import com.galrivo.android.map.modules.view.gl.layers.items.Layer
import com.galrivo.android.map.modules.view.gl.layers.items.icons.IconsLayer
import com.galrivo.android.map.modules.view.gl.layers.items.outline.BuildingOutlineLayer
import com.galrivo.android.map.modules.view.gl.layers.items.paths.NavigationPathsLayer
import com.galrivo.android.map.modules.view.gl.layers.items.position.PositionLayer
import com.galrivo.android.map.modules.view.gl.layers.items.rooms.RoomsLayer
import com.galrivo.android.map.surface.GLRendererSurfaceView
import java.util.concurrent.CopyOnWriteArrayList

class LayersCollectionImpl(val mapViewController: GLMapViewController): LayersCollection {
    private val roomsLayer = com.galrivo.android.map.MapFactory.getInstance().getRoomsLayer(mapViewController)
    private val buildingOutlineLayer = com.galrivo.android.map.MapFactory.getInstance().getBuildingOutlineLayer(mapViewController)
    private val iconsLayer = com.galrivo.android.map.MapFactory.getInstance().getIconsLayer(mapViewController)
    private val positionLayer = com.galrivo.android.map.MapFactory.getInstance().getPositionLayer(mapViewController)
    private val navigationPathsLayer = com.galrivo.android.map.MapFactory.getInstance().getNavigationPathsLayer(mapViewController)

    /**
     * A copy-on-write list, so each loop here walks a snapshot and an addLayer during a loop
     * neither disturbs it nor is seen by it.
     */
    private val additionalLayers: MutableList<LayerWithPriority> = CopyOnWriteArrayList()

    override fun init() {
        // We are initializing layers one by one from the lowest priority to the highest. Each layer takes
        // its own range of program priorities.

        initAndAdd(buildingOutlineLayer, 0f, 0.9f)
        // Bands stop at x.9, so even a layer's highest program stays below the next layer's
        // lowest, keeping draw order by layer.
        initAndAdd(roomsLayer, 1f, 1.9f)
        initAndAdd(navigationPathsLayer, 2f, 2.9f)
        initAndAdd(iconsLayer, 3f, 3.9f)
        initAndAdd(positionLayer, 4f, 4.9f)

        for(layerAndPriority in additionalLayers) {
            initAndAdd(layerAndPriority.layer, layerAndPriority.minPriority, layerAndPriority.maxPriority)
        }
    }

    override fun invalidate() {
        buildingOutlineLayer.onInvalidate()
        roomsLayer.onInvalidate()
        navigationPathsLayer.onInvalidate()
        iconsLayer.onInvalidate()
        positionLayer.onInvalidate()

        for(layerAndPriority in additionalLayers) {
            layerAndPriority.layer.onInvalidate()
        }
    }

    private fun initAndAdd(layer: Layer, minProgramPriority: Float, maxProgramPriority: Float) {
        layer.onInit(minProgramPriority, maxProgramPriority)
        layer.onInvalidate()

        val programs = layer.programs

        if (programs.isEmpty()) {
            return
        }

        // Programs split the band evenly and the maximum itself is never used. With 3 programs in
        // band 1 to 1.9, the step is 0.3, giving priorities 1.0, 1.3 and 1.6.
        val step = (maxProgramPriority - minProgramPriority) / programs.size

        for (i in 0..(programs.size - 1)) {
            programs.getOrNull(i)?.let {
                it.priority = minProgramPriority + i * step

                mapViewController.renderer.addLayers(it)
            }
        }
    }

    override fun loadTextures(surfaceView: GLRendererSurfaceView) {
        // Of the built-in layers, only rooms and icons load textures.
        roomsLayer.onLoadTextures(surfaceView)
        iconsLayer.onLoadTextures(surfaceView)

        for (layerAndPriority in additionalLayers) {
            layerAndPriority.layer.onLoadTextures(surfaceView)
        }
    }

    override fun onMapRenderStart() {
        val surfaceView = mapViewController.surfaceView

        for (layerAndPriority in additionalLayers) {
            val layer = layerAndPriority.layer
            val programs = layer.programs

            for (i in 0..(programs.size - 1)) {
                programs.getOrNull(i)?.let {
                    mapViewController.renderer.removeLayer(it)
                }
            }

            layer.onDestroy(surfaceView)
        }

        // Extra layers last only until the next map render start; after this a later init no
        // longer sees them.
        additionalLayers.clear()
    }

    override fun addLayer(layer: Layer, priority: Float): LayersCollection {
        val layerWithPriority = LayerWithPriority(layer, priority)

        additionalLayers.add(layerWithPriority)

        // The layer is listed at once but initialised and registered only when the surface view
        // runs this queued event.
        mapViewController.surfaceView.queueEvent {
            initAndAdd(layerWithPriority.layer, layerWithPriority.minPriority, layerWithPriority.maxPriority)
        }

        return this
    }

    override fun getPositionLayer(): PositionLayer {
        return positionLayer
    }

    override fun getIconsLayer(): IconsLayer {
        return iconsLayer
    }

    override fun getRoomsLayer(): RoomsLayer {
        return roomsLayer
    }

    override fun getBuildingOutlineLayer(): BuildingOutlineLayer {
        return buildingOutlineLayer
    }

    override fun getNavigationPathsLayer(): NavigationPathsLayer {
        return navigationPathsLayer
    }

    class LayerWithPriority(val layer: Layer, priority: Float) {
        companion object {
            /**
             * Width of each extra layer's priority band; only this class can change it.
             */
            var PRIORITY_RANGE = 1e-5f
                private set
        }

        val minPriority: Float
        val maxPriority: Float

        /**
         * An extra layer's band starts at its priority, e.g. 2.5 gives 2.5 to 2.50001. At
         * Float.MAX_VALUE or above, the start is first lowered by the band width.
         */
        init {
            if (priority < Float.MAX_VALUE) {
                minPriority = priority
            } else {
                minPriority = priority - PRIORITY_RANGE
            }

            maxPriority = minPriority + PRIORITY_RANGE
        }
    }
}
