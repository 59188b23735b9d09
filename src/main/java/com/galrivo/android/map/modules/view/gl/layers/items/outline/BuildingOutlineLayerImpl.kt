/*
 * Draws indoor building shapes as a filled background plus an outline on top, using two GL
 * programs that share one set of drawables. onInit must run first: until it creates both programs,
 * renderBuildingOutline builds its figures but the null-safe setFigures calls drop them. Each
 * render call makes one DrawablePolygon per IndoorPolygon, with colours and outline width taken
 * from the map view config. It then wraps the same drawables as GLPolygon fills and GLLine
 * outlines and replaces each program's whole figure set.
 */
package com.galrivo.android.map.modules.view.gl.layers.items.outline

import com.galrivo.android.common.model.map.elements.IndoorPolygon
import com.galrivo.android.map.config.MapViewConfigInterface
import com.galrivo.android.map.modules.view.gl.controller.GLMapViewController
import com.galrivo.android.map.renderer.figures.GLLine
import com.galrivo.android.map.renderer.figures.GLPolygon
import com.galrivo.android.map.renderer.programs.GLLineProgram
import com.galrivo.android.map.renderer.programs.GLPolygonProgram
import com.galrivo.android.map.sdk.view.drawable.figures.DrawablePolygon

class BuildingOutlineLayerImpl(val mapViewController: GLMapViewController) :
    BuildingOutlineLayer() {

    private var buildingOutlineLayer: GLLineProgram? = null
    private var buildingBackgroundLayer: GLPolygonProgram? = null

    private val mapViewConfig: MapViewConfigInterface = mapViewController.mapViewConfig

    override val programs
        get() = listOf(buildingBackgroundLayer, buildingOutlineLayer).filterNotNull()

    override fun onInit(minProgramPriority: Float, maxProgramPriority: Float) {
        buildingBackgroundLayer = GLPolygonProgram(mapViewController)
        buildingOutlineLayer = GLLineProgram(mapViewController)
    }

    override fun renderBuildingOutline(buildingOutlines: List<IndoorPolygon>) {
        val buildingOutlineFigures = buildingOutlines
            .map { indoorPolygon ->
                DrawablePolygon(
                    id = indoorPolygon.properties?.id.toString(),
                    pointsCoordinates = indoorPolygon.pointsCoordinates,
                    backgroundColor = mapViewConfig.mapIndoorBackgroundColor,
                    outlineColor = mapViewConfig.mapOutlineColor,
                    outlineWidthInMeters = mapViewConfig.mapOutlineWidth
                )
            }

        val coordinatesTranslator = mapViewController.coordinatesTranslator
        // Both programs receive figures built from the same drawables, so fill and outline always
        // describe the same shapes in the same order.
        buildingBackgroundLayer?.setFigures(buildingOutlineFigures.map {
            GLPolygon(
                coordinatesTranslator,
                it
            )
        })
        buildingOutlineLayer?.setFigures(buildingOutlineFigures.map {
            GLLine(
                coordinatesTranslator,
                it
            )
        })
    }

}
