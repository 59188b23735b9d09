/*
 * Keeps a copy of one room label's bounding box together with a visibility flag, and tests that
 * box for overlap with other labels, skipping the label itself by id and, if asked, every label
 * whose flag is false.
 */
package com.galrivo.android.map.modules.view.gl.layers.items.rooms.modifier

import android.graphics.RectF
import com.galrivo.android.map.modules.view.gl.layers.items.rooms.RoomsLayer

internal class LabelBounds(
    val id: String,
    val label: RoomsLayer.GLRoomLabel,
    bounds: RectF,
    var roomArea: Float
) {

    var visible: Boolean = false

    /**
     * Copied, so resetting or projecting this box later leaves the caller's rect unchanged.
     */
    val boundingBox: RectF = RectF(bounds)

    fun collidesWithAny(collection: Collection<LabelBounds>, checkVisibility: Boolean = true): Boolean {
        if (collection.isEmpty()) {
            return false
        }

        return collection.any { collides(it, checkVisibility) }
    }

    fun collides(another: LabelBounds, checkVisibility: Boolean): Boolean {
        return another.id != id && (another.visible || !checkVisibility) && RectF.intersects(boundingBox, another.boundingBox)
    }

}
