/*
 * Base for the position layer; both render calls take a nullable position, and the heading call
 * also takes an angle.
 */
package com.galrivo.android.map.modules.view.gl.layers.items.position

import com.galrivo.android.common.model.position.Position
import com.galrivo.android.map.modules.view.gl.layers.items.Layer

abstract class PositionLayer : Layer() {
    abstract fun renderPosition(position: Position?)

    abstract fun renderHeading(lastPosition: Position?, angle: Float)
}
