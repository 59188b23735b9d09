/*
 * Builds a glyph atlas for text. registerAndCheckIsDirty collects each new character into a
 * growing alphabet and reports whether any arrived. renderBitmap measures every character with a
 * shadowed Paint and packs the glyphs row by row into the smallest fitting square, starting at 256
 * and doubling. It then draws the glyphs and registers their bounds as sprites. getSpriteList maps
 * a string to one sprite per character, so only characters present at the last render resolve to
 * their own sprite.
 */
package com.galrivo.android.map.renderer.sprite

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Point
import android.graphics.Rect
import com.galrivo.android.map.renderer.sprite.items.SpriteAbsolute
import com.galrivo.android.map.renderer.sprite.items.SpriteRelative
import java.util.concurrent.CopyOnWriteArrayList
import kotlin.math.abs
import kotlin.math.ceil

/**
 * Text sprites collection.
 *
 */
class TextSpriteCollectionImpl(
    textSize: Float,
    private val textColor: Int,
    private val textShadowColor: Int
) : SpriteCollection(), TextSpriteCollection {

    /**
     * Shadow blur radius in pixels, also added to each cell's width and height during layout.
     */
    private val shadowSize = 6

    private val bitmapSize = Point()

    /**
     * Rounded up to a power of two, at least 2; for example, 13.5 becomes 16.
     */
    private val textSize = getSmallestFactorOfTwo(textSize)

    private val charactersSprites: MutableList<SpriteAbsolute> = CopyOnWriteArrayList()

    /**
     * Only grows; no code path removes characters.
     */
    private val alphabet: MutableSet<Char> = HashSet()

    override fun getSpriteList(text: String, defaultSpriteKey: String): List<SpriteRelative> {
        val defaultSprite: SpriteRelative? = sprites[defaultSpriteKey]
        val list: MutableList<SpriteRelative> = ArrayList()

        for (character in text) {
            var sprite: SpriteRelative? = getSprite(character.toString())
            // Falls back to the default sprite; if that key is also missing, the character is
            // skipped, so the list can be shorter than text.
            if (sprite == null) sprite = defaultSprite
            if (sprite != null) list.add(sprite)
        }
        return list
    }

    override fun registerAndCheckIsDirty(text: String): Boolean {
        var isDirty = false

        for (character in text) {
            if (!alphabet.contains(character)) {
                // Repeated characters in text count once; the result is true only if at least one
                // character was new.
                alphabet.add(character)
                isDirty = true
            }
        }

        return isDirty
    }

    override fun renderBitmap(): Bitmap {
        val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            textSize = this@TextSpriteCollectionImpl.textSize.toFloat()
            color = textColor
            textAlign = Paint.Align.LEFT
            setShadowLayer(shadowSize.toFloat(), 1.0f, 1.0f, textShadowColor)
        }
        generateSprites(paint)

        return if (bitmapSize.x > 0 && bitmapSize.y > 0) {
            val bitmap = Bitmap.createBitmap(bitmapSize.x, bitmapSize.y, Bitmap.Config.ARGB_8888)
            val canvas = Canvas(bitmap)

            // Each glyph's baseline is placed at top plus the ascent magnitude, so its top lines
            // up with the cell's top.
            charactersSprites.forEach { (key, bounds) ->
                canvas.drawText(
                    key,
                    bounds.left.toFloat(),
                    bounds.top + abs(paint.fontMetrics.ascent),
                    paint
                )
            }
            bitmap
        } else {
            Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)
        }
    }

    private fun generateSprites(paint: Paint) {
        // generate an every character sprite
        charactersSprites.clear()

        // sort alphabet
        val sortedAlphabet = ArrayList<Char>(alphabet.size)
        sortedAlphabet.addAll(alphabet)
        // Sorting by char code makes the layout independent of HashSet iteration order.
        sortedAlphabet.sort()

        for (char in sortedAlphabet) {
            charactersSprites.add(SpriteAbsolute(char.toString(), getCharacterRect(paint, char)))
        }

        // lay out the sprites row by row inside the smallest fitting square bitmap
        val bitmapSizeValue = getMinBitmapSize()
        bitmapSize.set(bitmapSizeValue, bitmapSizeValue)

        var currentX = 0
        var currentY = 0

        for ((_, bounds) in charactersSprites) {

            // Wraps to a new row when the cell plus shadow would pass the right edge. The row
            // advance uses the current glyph's height, which is the same for every glyph because
            // getCharacterRect uses only font metrics.
            if (currentX + bounds.widthWithShadow() > bitmapSize.x) {
                currentY += bounds.heightWithShadow()
                currentX = 0
            }

            // Moves the Rect held in charactersSprites in place, from the origin to its packed
            // position.
            bounds.offset(currentX, currentY)

            currentX += bounds.widthWithShadow()
        }

        setSprites(bitmapSize, charactersSprites)
    }

    private fun getMinBitmapSize(): Int {
        // start from 256x256 px and double until all sprites fit
        var size = 256

        // Sizes tried are 256, 512, 1024 and so on.
        while (!checkIfSpritesFit(size)) {
            size = size shl 1
        }

        return size
    }

    /**
     * Dry run of the same wrap rule used in generateSprites. For example, at size 256 with cells
     * 20 wide including shadow, twelve fit in a row (240) and the thirteenth wraps.
     */
    private fun checkIfSpritesFit(size: Int): Boolean {
        var currentX = 0
        var currentY = 0

        for ((_, bounds) in charactersSprites) {
            if (currentX + bounds.widthWithShadow() > size) {
                currentY += bounds.heightWithShadow()
                currentX = 0
            }

            currentX += bounds.widthWithShadow()

            // Fails as soon as a cell's bottom edge, plus shadow, passes size.
            if (currentY + bounds.heightWithShadow() > size) return false
        }

        return true
    }

    private fun getCharacterRect(paint: Paint, character: Char): Rect {

        // Width is the measured advance of the single character. Height is the sum of the ascent
        // and descent magnitudes. sort() then keeps left not above right and top not above bottom.
        return Rect().apply {
            set(
                0,
                0,
                ceil(paint.measureText(character.toString(), 0, 1)).toInt(),
                ceil(
                    abs(paint.fontMetrics.ascent) + abs(paint.fontMetrics.descent)
                ).toInt()
            )
            sort()
        }
    }

    private fun Rect.widthWithShadow(): Int = this.width() + shadowSize

    private fun Rect.heightWithShadow(): Int = this.height() + shadowSize

    internal companion object {

        /**
         * Doubles from 2 while below value: 3 gives 4, 16 gives 16, 16.1 gives 32, and anything up
         * to 2 gives 2.
         */
        internal fun getSmallestFactorOfTwo(value: Float): Int {
            var i = 2

            while (i < value) i = i shl 1

            return i
        }
    }
}
