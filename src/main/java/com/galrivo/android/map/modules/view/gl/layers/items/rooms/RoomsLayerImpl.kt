package com.galrivo.android.map.modules.view.gl.layers.items.rooms

import com.galrivo.android.common.model.map.elements.IndoorPolygon
import com.galrivo.android.map.MapFactory
import com.galrivo.android.map.config.MapViewConfigInterface
import com.galrivo.android.map.modules.view.gl.controller.GLMapViewController
import com.galrivo.android.map.modules.view.gl.layers.items.rooms.modifier.LabelAutoHideModifier
import com.galrivo.android.map.modules.view.gl.layers.items.rooms.modifier.LabelCollisionModifier
import com.galrivo.android.map.modules.view.gl.layers.items.selection.SelectionLayer
import com.galrivo.android.map.renderer.GLRenderer
import com.galrivo.android.map.renderer.figures.GLLine
import com.galrivo.android.map.renderer.figures.GLPolygon
import com.galrivo.android.map.renderer.programs.GLLineProgram
import com.galrivo.android.map.renderer.programs.GLPolygonProgram
import com.galrivo.android.map.renderer.programs.GLProgram
import com.galrivo.android.map.renderer.programs.modifiers.NoRotationModifier
import com.galrivo.android.map.renderer.programs.modifiers.animation.FigureAnimationModifier
import com.galrivo.android.map.renderer.programs.texture.GLTextProgram
import com.galrivo.android.map.sdk.view.drawable.figures.DrawablePolygon
import com.galrivo.android.map.surface.GLRendererSurfaceView
import com.galrivo.android.map.utils.coordinates.CoordinatesTranslator

/**
 * Builds room geometry into three own programs (filled backgrounds, outlines and text labels) and
 * hands hit-testing and highlighting to a separate selection layer. onInit must run before
 * rendering, because every program call below goes through nullable references that stay null
 * until then.
 */
internal class RoomsLayerImpl(
    val mapViewController: GLMapViewController
) : RoomsLayer() {

    private val mapViewConfig: MapViewConfigInterface = mapViewController.mapViewConfig

    override var selectionLayer: SelectionLayer = MapFactory
            .getInstance()
            .getSelectionLayer(mapViewController)

    /**
     * Lists backgrounds, outlines, the selection layer's programs and then labels. Before onInit
     * the three own programs are null, and filterNotNull drops them, so only the selection layer's
     * programs remain.
     */
    override val programs: List<GLProgram<*>> get() = listOf(backgroundsProgram, outlinesProgram)
            .plus(selectionLayer.programs)
            .plus(labelsProgram)
            .filterNotNull()

    /**
     * Stays null until onInit. Until then getObjectsAt returns an empty list and selectObject
     * returns null without touching the selection.
     */
    private var clickableLayers: List<GLProgram<*>>? = null

    private var backgroundsProgram: GLPolygonProgram? = null
    private var outlinesProgram: GLLineProgram? = null
    private var labelsProgram: GLTextProgram<GLRoomLabel>? = null

    override fun onInit(minProgramPriority: Float, maxProgramPriority: Float) {
        backgroundsProgram = GLPolygonProgram(mapViewController)
        outlinesProgram = GLLineProgram(mapViewController)
        // Only the backgrounds program is searched for hits and for selection, so clicks never
        // resolve to outlines or labels.
        clickableLayers = listOf(backgroundsProgram!!)

        // The selection layer receives the same priority range, and is invalidated right after its
        // own init.
        selectionLayer.onInit(minProgramPriority, maxProgramPriority)
        selectionLayer.onInvalidate()

        // Each label passes through these four modifiers, which are added in this order.
        labelsProgram = GLTextProgram<GLRoomLabel>(mapViewController).apply {
            addModifier(NoRotationModifier())
            addModifier(LabelAutoHideModifier())
            addModifier(LabelCollisionModifier())
            addModifier(FigureAnimationModifier())
        }
    }

    override fun onLoadTextures(surfaceView: GLRendererSurfaceView) {
        // Does nothing if onInit has not yet created the labels program.
        labelsProgram?.loadTextSpritesTexture()
    }

    override fun renderRooms(rooms: List<IndoorPolygon>) {

        val coordinatesTranslator = mapViewController.coordinatesTranslator

        // The map is keyed by object id, and a later room replaces an earlier one with the same
        // id. For example, with two rooms both "A", both still get a polygon, but the labels for
        // both read the second room.
        val mappedRooms = rooms.associateBy { it.properties?.indoorObjectId }

        // A room without an indoorObjectId is dropped completely: it gets no fill, no outline and
        // no label.
        val drawableFigures = rooms.mapNotNull { indoorPolygon ->
            val indoorObjectId = indoorPolygon.properties?.indoorObjectId

            if (indoorObjectId != null) {
                DrawablePolygon(
                    indoorObjectId,
                    indoorPolygon.pointsCoordinates,
                    mapViewConfig.getRoomBackgroundColor(indoorPolygon),
                    mapViewConfig.getRoomOutlineColor(indoorPolygon),
                    mapViewConfig.roomOutlineWidth
                )
            } else {
                null
            }
        }

        // Fills and outlines come from the same drawable list, so the fill and outline at index i
        // describe the same room.
        val polygons = drawableFigures.map { GLPolygon(coordinatesTranslator, it) }
        val outlines = drawableFigures.map { GLLine(coordinatesTranslator, it) }
        // Labels are derived from the GL polygons, so each label can hold a reference to its
        // room's polygon.
        val labels = polygons.mapNotNull {
            getRoomLabel(mappedRooms, coordinatesTranslator, it)
        }

        labelsProgram?.setFigures(labels)

        backgroundsProgram?.setFigures(polygons)
        outlinesProgram?.setFigures(outlines)
    }

    private fun getRoomLabel(
        roomsMap: Map<String?, IndoorPolygon>,
        coordinatesTranslator: CoordinatesTranslator,
        polygon: GLPolygon
    ): GLRoomLabel? {
        // Finds the source room again by the polygon's id and gives no label when nothing matches.
        val room = roomsMap[polygon.id] ?: return null
        val name = room.properties?.indoorObjectName
        val indoorObjectId = room.properties?.indoorObjectId

        // A label needs canDrawLabel plus a non-null name and id. It is anchored at labelPosition
        // converted to world coordinates, not at the polygon's shape.
        return if (room.canDrawLabel && name != null && indoorObjectId != null) {
            GLRoomLabel(
                indoorObjectId,
                coordinatesTranslator.coordinatesToWorld(room.labelPosition),
                1f,
                name,
                polygon,
                mapViewConfig.getRoomTextColor(room)
            )
        } else {
            null
        }
    }

    override fun getObjectsAt(renderer: GLRenderer, x: Float, y: Float): List<GLPolygon> {
        // smallest rooms first, so nested rooms win over the ones containing them
        return clickableLayers?.let {
            // Sorting ascending by area puts the nested room first. For example, a tap inside a
            // room of area 20 that lies within a hall of area 500 gives [room, hall].
            renderer.getObjectsAt(x, y, it, GLPolygon::class.java)
                    .sortedBy { it.area }
        } ?: listOf<GLPolygon>()
    }

    override fun selectObject(id: String): GLPolygon? {
        // Takes the first background figure found for the id. The selection layer receives that
        // figure, or null when no figure has the id.
        val programsList = clickableLayers ?: return null

        val renderedFigure = programsList.mapNotNull {
            it.getFigure(id) as GLPolygon?
        }.firstOrNull()

        selectionLayer.renderSelectedObject(renderedFigure)

        return renderedFigure
    }

    override fun clearSelection() {
        selectionLayer.clearSelection()
    }

    /**
     * Holds a single flag that defaults to true.
     */
    data class Config(
        val seletionEnabled: Boolean = true
    )
}
