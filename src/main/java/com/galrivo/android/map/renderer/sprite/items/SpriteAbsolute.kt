package com.galrivo.android.map.renderer.sprite.items

import android.graphics.Rect

/**
 * A sprite's place in its bitmap, in pixels.
 */
data class SpriteAbsolute(val id: String, val bounds: Rect)
