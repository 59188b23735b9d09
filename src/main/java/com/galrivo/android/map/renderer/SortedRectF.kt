/*
 * RectF.sort runs once, in the constructor, so (5, 8, 1, 2) becomes (1, 2, 5, 8); later set calls
 * are not sorted again.
 */
package com.galrivo.android.map.renderer

import android.graphics.RectF

/**
 * A rectangle whose edges are put in order, so the smaller x is left and the smaller y is top,
 * whatever order they were given in.
 */
class SortedRectF(left: Float, top: Float, right: Float, bottom: Float) : RectF(left, top, right, bottom) {
    init {
        sort()
    }
}
