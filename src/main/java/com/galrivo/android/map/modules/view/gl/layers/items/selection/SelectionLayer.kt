/*
 * Base for the selection layer: subclasses draw one selected polygon, which may be null, and clear
 * it.
 */
package com.galrivo.android.map.modules.view.gl.layers.items.selection

import com.galrivo.android.map.modules.view.gl.layers.items.Layer
import com.galrivo.android.map.renderer.figures.GLPolygon

abstract class SelectionLayer : Layer() {
    abstract fun renderSelectedObject(selected: GLPolygon?)

    abstract fun clearSelection()
}
