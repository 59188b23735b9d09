/*
 * The second constructor divides each pixel edge by the bitmap's width or height, so bounds (32,
 * 0, 64, 16) in a 128 by 64 bitmap give (0.25, 0, 0.5, 0.25).
 */
package com.galrivo.android.map.renderer.sprite.items

import android.graphics.Point
import android.graphics.RectF

/**
 * A sprite's place in its bitmap in parts of the bitmap's size (0..1), as texture coordinates.
 */
class SpriteRelative(val id: String, val rectScaled: RectF) {

    constructor(bitmapSize: Point, sprite: SpriteAbsolute) : this(
        sprite.id,
        RectF(
            sprite.bounds.left.toFloat() / bitmapSize.x,
            sprite.bounds.top.toFloat() / bitmapSize.y,
            sprite.bounds.right.toFloat() / bitmapSize.x,
            sprite.bounds.bottom.toFloat() / bitmapSize.y
        )
    )
}
