/*
 * Compares with Float.compareTo, so equal areas give 0 and a stable sort keeps their original
 * order.
 */
package com.galrivo.android.map.modules.view.gl.layers.items.rooms.modifier

/**
 * Orders labels by the area of their rooms, smallest first.
 */
internal class LabelBoundsAreaAscendingComparator : Comparator<LabelBounds> {
    override fun compare(o1: LabelBounds, o2: LabelBounds) = o1.roomArea.compareTo(o2.roomArea)
}
