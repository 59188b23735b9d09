/*
 * Base for the paths layer: subclasses draw a path as a list of nodes and clear drawn paths.
 */
package com.galrivo.android.map.modules.view.gl.layers.items.paths

import com.galrivo.android.common.model.Node
import com.galrivo.android.map.modules.view.gl.layers.items.Layer

abstract class NavigationPathsLayer : Layer() {
    abstract fun renderPath(path: List<Node>)

    abstract fun clearPaths()
}
