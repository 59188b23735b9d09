/*
 * Fills come as GLPolygon and their outlines as GLLine. Every shape takes its colors and sizes
 * from the view's config, and MapFactory forwards all five calls to one shared implementation.
 */
package com.galrivo.android.map.modules.view.elements

import com.galrivo.android.map.config.MapViewConfigInterface
import com.galrivo.android.map.renderer.figures.GLLine
import com.galrivo.android.map.renderer.figures.GLPolygon

/**
 * Shapes of the user's position marker, centred on the origin.
 */
interface MapElementsModule {
    fun getHeadingTriangle(mapViewConfig: MapViewConfigInterface): GLPolygon
    fun getUncertaintyIndicator(mapViewConfig: MapViewConfigInterface): GLPolygon
    fun getUncertaintyIndicatorOutline(mapViewConfig: MapViewConfigInterface): GLLine
    fun getPositionIndicator(mapViewConfig: MapViewConfigInterface): GLPolygon
    fun getPositionIndicatorOutline(mapViewConfig: MapViewConfigInterface): GLLine
}
