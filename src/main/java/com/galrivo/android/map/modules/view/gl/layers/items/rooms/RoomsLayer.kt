/*
 * Base for the rooms layer, which a subclass fills with room polygons, queries by world point,
 * selects by id and clears, and which holds its SelectionLayer as a settable property. GLRoomLabel
 * is a text figure built from a room polygon, and it carries its own FadeAnimator so it can be
 * handled as a FigureWithAnimator.
 */
package com.galrivo.android.map.modules.view.gl.layers.items.rooms

import android.graphics.PointF
import android.graphics.RectF
import com.galrivo.android.common.model.map.elements.IndoorPolygon
import com.galrivo.android.map.modules.view.gl.layers.items.Layer
import com.galrivo.android.map.modules.view.gl.layers.items.selection.SelectionLayer
import com.galrivo.android.map.renderer.GLRenderer
import com.galrivo.android.map.renderer.figures.GLPolygon
import com.galrivo.android.map.renderer.figures.icon.GLText
import com.galrivo.android.map.renderer.programs.modifiers.animation.FigureWithAnimator
import com.galrivo.android.map.renderer.programs.modifiers.animation.animator.FadeAnimator

abstract class RoomsLayer : Layer() {
    abstract var selectionLayer: SelectionLayer

    abstract fun renderRooms(rooms: List<IndoorPolygon>)

    /**
     * Rooms at the world point, smallest first.
     */
    abstract fun getObjectsAt(renderer: GLRenderer, x: Float, y: Float): List<GLPolygon>

    abstract fun selectObject(id: String): GLPolygon?

    abstract fun clearSelection()

    /**
     * A room's name, drawn inside the room; it fades in and out as it shows and hides.
     */
    class GLRoomLabel(
        id: String,
        position: PointF,
        height: Float,
        text: String,
        room: GLPolygon,
        color: Int
    ) : GLText(id, position, height, text, color), FigureWithAnimator {
        // Read from the room when the label is built; the room itself is not kept, since it is
        // only a constructor parameter.
        val roomBounds: RectF = room.boundingBox
        val roomArea: Float = room.area
        override val figureAnimator = FadeAnimator(true)
    }
}
