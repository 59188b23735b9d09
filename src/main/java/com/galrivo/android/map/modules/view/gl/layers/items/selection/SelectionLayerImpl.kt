/*
 * Draws the selected indoor polygon as a filled background plus an outline, using two GL programs
 * that only exist after onInit. Before that, programs is empty and both clearSelection and
 * renderSelectedObject do nothing. renderSelectedObject looks up the matching IndoorPolygon in the
 * controller's current map data to pick per-object colors. If the selection is null or has no
 * match, it falls back to emptying both programs.
 */
package com.galrivo.android.map.modules.view.gl.layers.items.selection

import com.galrivo.android.common.model.map.elements.IndoorPolygon
import com.galrivo.android.map.modules.view.gl.controller.GLMapViewController
import com.galrivo.android.map.renderer.figures.GLLine
import com.galrivo.android.map.renderer.figures.GLPolygon
import com.galrivo.android.map.renderer.programs.GLLineProgram
import com.galrivo.android.map.renderer.programs.GLPolygonProgram
import com.galrivo.android.map.renderer.programs.GLProgram

/**
 * Implementation of selection layer.
 */
class SelectionLayerImpl(val mapViewController: GLMapViewController) : SelectionLayer() {

    private val mapViewConfig = mapViewController.mapViewConfig

    private var backgroundProgram: GLPolygonProgram? = null
    private var outlineProgram: GLLineProgram? = null

    /**
     * Built on every read, so it lists nothing before onInit and both programs after it.
     */
    override val programs: List<GLProgram<*>> get() {
        return listOfNotNull(backgroundProgram, outlineProgram)
    }

    override fun onInit(minProgramPriority: Float, maxProgramPriority: Float) {
        backgroundProgram = GLPolygonProgram(mapViewController)
        outlineProgram = GLLineProgram(mapViewController)
    }

    override fun clearSelection() {
        // Both null checks make calls before onInit no-ops. Otherwise setFigures is called with no
        // figures on both programs.
        if (backgroundProgram != null && outlineProgram != null) {
            backgroundProgram?.setFigures()
            outlineProgram?.setFigures()
        }
    }

    override fun renderSelectedObject(selected: GLPolygon?) {
        if (backgroundProgram != null && outlineProgram != null) {
            // The id is resolved before the null check, so a selection whose id matches no
            // IndoorPolygon is handled exactly like a null selection.
            val objectById = getObjectById(selected?.id)
            if (selected == null || objectById == null) {
                backgroundProgram?.setFigures()
                outlineProgram?.setFigures()
            } else {
                // Colors are chosen from the matched map object rather than from the GLPolygon.
                // The outline width is the config's roomOutlineWidth whatever the object.
                backgroundProgram?.setFigures(GLPolygon(selected, mapViewConfig.getSelectedRoomBackgroundColor(objectById)))
                outlineProgram?.setFigures(GLLine(selected, mapViewConfig.getSelectedRoomOutlineColor(objectById), mapViewConfig.roomOutlineWidth))
            }
        }
    }

    /**
     * Returns null for a null id, when there is no current map data or object list, or when no
     * IndoorPolygon has properties.indoorObjectId equal to id. If several objects share the id,
     * the first in list order wins.
     */
    private fun getObjectById(id: String?): IndoorPolygon? {
        if (id == null) {
            return null
        }
        return mapViewController.currentMapData?.osm?.objects?.firstOrNull { it as? IndoorPolygon != null && id == (it as? IndoorPolygon)?.properties?.indoorObjectId } as? IndoorPolygon
    }
}
