/*
 * Base for the icons layer: a subclass draws icons from the map data, given the surface view and a
 * converter that turns sprite collections into GL programs.
 */
package com.galrivo.android.map.modules.view.gl.layers.items.icons

import com.galrivo.android.common.model.map.MapData
import com.galrivo.android.map.modules.view.gl.layers.items.Layer
import com.galrivo.android.map.modules.view.gl.sprites.SpriteCollectionProgramConverter
import com.galrivo.android.map.surface.GLRendererSurfaceView

abstract class IconsLayer : Layer() {
    abstract fun renderIcons(
        surfaceView: GLRendererSurfaceView,
        spriteCollectionsProgramConverter: SpriteCollectionProgramConverter,
        mapData: MapData
    )
}
