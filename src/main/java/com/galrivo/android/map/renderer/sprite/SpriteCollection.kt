/*
 * Keeps sprites in a concurrent map keyed by id. The map is filled either from absolute bounds,
 * which are turned into SpriteRelative items with a bitmap size, or from ready SpriteRelative
 * items. Both setters clear the map before inserting, so the collection holds only the latest set.
 * When two sprites share an id, the later one overwrites the earlier.
 */
package com.galrivo.android.map.renderer.sprite

import android.graphics.Point
import com.galrivo.android.map.renderer.sprite.items.SpriteAbsolute
import com.galrivo.android.map.renderer.sprite.items.SpriteRelative
import java.util.Random
import java.util.concurrent.ConcurrentHashMap

open class SpriteCollection {

    /**
     * Protected so that subclasses such as the text atlas can read entries directly by key.
     */
    protected var sprites: MutableMap<String, SpriteRelative> = ConcurrentHashMap()

    constructor()

    constructor(bitmapSize: Point, sprites: List<SpriteAbsolute>) {
        setSprites(bitmapSize, sprites)
    }

    constructor(sprites: List<SpriteRelative>) {
        setSpritesScaled(sprites)
    }

    fun setSprites(bitmapSize: Point, sprites: Collection<SpriteAbsolute>) {
        this.sprites.clear()
        sprites.forEach { putSprite(bitmapSize, it) }
    }

    fun setSpritesScaled(sprites: Collection<SpriteRelative>) {
        this.sprites.clear()
        sprites.forEach { putSprite(it) }
    }

    /**
     * Adds or replaces one entry and returns this, so calls can be chained.
     */
    fun putSprite(bitmapSize: Point, sprite: SpriteAbsolute): SpriteCollection {
        this.sprites[sprite.id] = SpriteRelative(bitmapSize, sprite)
        return this
    }

    fun putSprite(sprite: SpriteRelative): SpriteCollection {
        this.sprites[sprite.id] = sprite
        return this
    }

    @Suppress("UNCHECKED_CAST")
    fun getSprite(id: String?): SpriteRelative? = (sprites as Map<String?, SpriteRelative>)[id]

    fun getRandomSprite(): SpriteRelative? {
        // Keys are copied into a list for index access; with an empty map, nextInt(0) throws
        // IllegalArgumentException.
        val keys = ArrayList(sprites.keys)
        return sprites[keys[random.nextInt(keys.size)]]
    }

    companion object {
        /**
         * One Random is shared by every instance.
         */
        private val random = Random()
    }
}
