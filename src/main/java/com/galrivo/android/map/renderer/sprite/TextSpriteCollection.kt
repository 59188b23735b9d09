/*
 * Texts are registered and each registration returns a dirty flag; the atlas is rendered to one
 * bitmap, and a text's sprites are looked up with a default key.
 */
package com.galrivo.android.map.renderer.sprite

import android.graphics.Bitmap
import com.galrivo.android.map.renderer.sprite.items.SpriteRelative

/**
 * Glyph sprites drawn into one bitmap for the texts on the map.
 */
interface TextSpriteCollection {
    fun getSpriteList(text: String, defaultSpriteKey: String): List<SpriteRelative>

    fun registerAndCheckIsDirty(text: String): Boolean

    fun renderBitmap(): Bitmap
}
