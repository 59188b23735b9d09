/*
 * Only two kinds exist, so any value that is not CUSTOM_POSITION is USER_POSITION.
 */
package com.galrivo.android.map.modules.view.gl.controller.control

/**
 * Where a route starts: a point the caller gave, or the user's position, which moves the start
 * with every position update.
 */
enum class NavigationStartPointType {
    CUSTOM_POSITION,
    USER_POSITION
}
