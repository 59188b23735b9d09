/*
 * Base for the layer that a subclass fills with building outlines given as indoor polygons.
 */
package com.galrivo.android.map.modules.view.gl.layers.items.outline

import com.galrivo.android.common.model.map.elements.IndoorPolygon
import com.galrivo.android.map.modules.view.gl.layers.items.Layer

abstract class BuildingOutlineLayer : Layer() {
    abstract fun renderBuildingOutline(buildingOutlines: List<IndoorPolygon>)
}
