/*
 * Every field has a default, so a sheet can be built with no arguments; uuid ties a rect to an
 * icon.
 */
package com.galrivo.android.common.model.icons.sprites

import android.graphics.RectF

/**
 * A sprite sheet image and where each icon lies in it, in parts of the image's size (0..1).
 */
class SpriteSheet(
    val url: String = "",
    val arrangement: List<Arrangement> = emptyList()
) {
    class Arrangement(
        val uuid: String = "",
        val rect: RectF = RectF()
    )
}
