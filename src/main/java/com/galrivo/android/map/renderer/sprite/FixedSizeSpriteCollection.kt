/*
 * Builds a sprite collection from a uniform grid of square cells, spriteCountX by spriteCountY of
 * spriteSize pixels each, and registers them against bitmapSize once, at construction.
 */
package com.galrivo.android.map.renderer.sprite

import android.graphics.Point
import android.graphics.Rect
import com.galrivo.android.map.renderer.sprite.items.SpriteAbsolute

class FixedSizeSpriteCollection(
    bitmapSize: Point,
    spriteCountX: Int,
    spriteCountY: Int,
    spriteSize: Int
) : SpriteCollection() {

    init {
        val spriteList = mutableListOf<SpriteAbsolute>()

        for (spriteIndexX in (0 until spriteCountX)) {
            for (spriteIndexY in (0 until spriteCountY)) {

                // Cell (2,1) with spriteSize 32 gets id "2x1" and bounds left 64, top 32, right
                // 96, bottom 64.
                val spriteLeft = spriteSize * spriteIndexX
                val spriteTop = spriteSize * spriteIndexY

                spriteList.add(
                    SpriteAbsolute(
                        id = "${spriteIndexX}x$spriteIndexY",
                        bounds = Rect(
                            spriteLeft,
                            spriteTop,
                            spriteLeft + spriteSize,
                            spriteTop + spriteSize
                        )
                    )
                )
            }
        }

        // Clears the inherited map first, then adds one entry per cell.
        setSprites(bitmapSize, spriteList)
    }
}
