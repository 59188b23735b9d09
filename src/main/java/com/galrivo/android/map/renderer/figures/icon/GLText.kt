/*
 * Lays out a text label as a grid of textured character quads centred on a world position. The
 * constructor only stores position, height, text and colour; bounding box and vertices stay empty
 * until regenerateForSpriteCollection runs. That call fetches one sprite per character, scales
 * each to the requested height and wraps rows at spaces. It then centres each row on x = 0, stacks
 * rows downwards from y = 0 and translates the block so its centre lands on position. The
 * resulting vertices use GLIcon's two-triangle layout, one quad per sprite.
 */
package com.galrivo.android.map.renderer.figures.icon

import android.graphics.PointF
import android.graphics.RectF
import com.galrivo.android.map.renderer.sprite.TextSpriteCollection
import com.galrivo.android.map.renderer.sprite.items.SpriteRelative
import com.galrivo.android.map.sdk.view.drawable.figures.DrawableText
import com.galrivo.android.map.utils.coordinates.CoordinatesTranslator
import kotlin.math.sqrt

/**
 * Should be instantiated as GLIcon defined with null sizes
 */
open class GLText(
        id: String,
        val position: PointF,
        val height: Float,
        val text: String,
        val color: Int
) : GLIcon(id, FloatArray(0), RectF()) {

    /**
     * Redeclared as var so regeneration can swap in a new array; verticesCount stays 0 until
     * regenerateForSpriteCollection is called.
     */
    override var vertices: FloatArray = FloatArray(0)

    constructor(coordinatesTranslator: CoordinatesTranslator, drawableText: DrawableText): this(drawableText.id,
            coordinatesTranslator.coordinatesToWorld(drawableText.coordinates),
            drawableText.height, drawableText.text, drawableText.color)


    fun regenerateForSpriteCollection(textSpriteCollection: TextSpriteCollection) {

        val charSprites = textSpriteCollection.getSpriteList(this.text, " ")
        val figuresBounds = getFiguresBounds(charSprites, this.height)
        val rect = getSpritesRect(figuresBounds)

        val drawWidth = rect.width() / 2.0f
        val drawHeight = rect.height() / 2.0f
        // Replaces the size-less box from the primary constructor with one of the laid-out text's
        // size, centred on position.
        this.boundingBox.set(
                this.position.x - drawWidth,
                this.position.y - drawHeight,
                this.position.x + drawWidth,
                this.position.y + drawHeight)
        this.boundingBox.sort()

        this.vertices = generateVertices(figuresBounds, charSprites, drawWidth)
    }


    /**
     * Uses offsetOfRect in whole sizeX to indicate offset of that rect
     *
     * @return vertices with texture coords for all figures
     */
    protected fun generateVertices(figuresBounds: List<RectF>, charSprites: List<SpriteRelative>, offsetOfRect: Float): FloatArray {

        val vertices = FloatArray(charSprites.size * 6 * (COORDS_PER_VERTEX + COORDS_PER_TEXTURE_POINT))
        var offset = 0
        var i = 0
        val rectBoundsSize = figuresBounds.size
        val rect = RectF()
        // After sorting, right and bottom equal position plus drawWidth and drawHeight.
        // Subtracting offsetOfRect (drawWidth) puts x = 0, the row centre, on position.x. Rows
        // hang below y = 0, so the first row's edge lands at the box edge.
        val offsetToDraw = PointF(boundingBox.right, boundingBox.bottom)

        while (i < rectBoundsSize) {

            rect.set(figuresBounds[i])
            rect.offset(offsetToDraw.x - offsetOfRect, offsetToDraw.y)

            // Bound i and sprite i describe the same character, so the screen quad and its texture
            // rect stay paired.
            offset = addIconTriangles(vertices, offset, rect, charSprites[i].rectScaled)

            ++i
        }

        return vertices
    }

    /**
     * Method return correct sized rect with each left, rect, top, bottom values
     * So that rect.top is neccessarily less than rect.bottom
     */
    protected fun getSpritesRect(figuresBounds: List<RectF>): RectF {
        // Starts inverted so the first bound replaces every edge.
        val rect = RectF(Int.MAX_VALUE.toFloat(), Int.MAX_VALUE.toFloat(), Int.MIN_VALUE.toFloat(), Int.MIN_VALUE.toFloat())

        for (rectBounds in figuresBounds) {
            if (rectBounds.left < rect.left) {
                rect.left = rectBounds.left
            }
            if (rectBounds.right > rect.right) {
                rect.right = rectBounds.right
            }
            if (rectBounds.top < rect.top) {
                rect.top = rectBounds.top
            }
            if (rectBounds.bottom > rect.bottom) {
                rect.bottom = rectBounds.bottom
            }
        }

        rect.sort()

        return rect
    }

    private fun getFiguresBounds(charSprites: List<SpriteRelative>, height: Float): List<RectF> {

        val bounds = ArrayList<RectF>(charSprites.size)
        var figuresContentAreaSum = 0.0f
        for (sprite in charSprites) {
            figuresContentAreaSum += sprite.rectScaled.height() * sprite.rectScaled.width()
        }


        // The square root of the summed sprite areas is the break width, which keeps the wrapped
        // block roughly square.
        val breakPositions = getBreakPositions(charSprites, sqrt(figuresContentAreaSum.toDouble()).toFloat())

        var rowWidth = 0f
        val rectsInRow = HashSet<RectF>()
        var top = 0f
        var spriteWidthSum = 0f
        for ((i, sprite) in charSprites.withIndex()) {
            val rect = RectF()
            rect.set(sprite.rectScaled)

            scaleRectToHeight(rect, height)

            spriteWidthSum += rect.width()

            // Characters are placed leftwards from x = 0: the first spans [-w1, 0], the second
            // [-w1-w2, -w1]. Each row sits below the rows already filled.
            rect.offsetTo(-spriteWidthSum, (-top - rect.height()))
            rect.sort()
            rowWidth += rect.width()

            bounds.add(rect)
            rectsInRow.add(rect)

            val rectHeight = rect.height()
            // A break index is always a space, so the space ends the current row before the next
            // row starts.
            if (breakPositions.contains(i)) {
                offsetByRowWidth(rectsInRow, rowWidth)
                rectsInRow.clear()

                // new row
                top += rectHeight
                spriteWidthSum = 0f
                rowWidth = 0f
            }
        }
        // Centres the last row, which no break index closes.
        offsetByRowWidth(rectsInRow, rowWidth)

        return bounds
    }

    private fun offsetByRowWidth(rectsInRow: Set<RectF>, rowWidth: Float) {
        for (rect in rectsInRow) {
            rect.offset(rowWidth / 2.0f, 0f)
        }
    }

    /**
     * Returns indices of spaces where a row ends. If no space has been seen since the last break,
     * no break is made, so text without spaces stays on one row.
     */
    private fun getBreakPositions(charSprites: List<SpriteRelative>, widthToBreak: Float): Set<Int> {
        val breakPositions = HashSet<Int>()

        var widthSum = 0f
        var lastSpaceCharIndex = -1

        var i = 0
        while (i < charSprites.size) {
            val sprite = charSprites[i]
            if (" " == sprite.id) {
                lastSpaceCharIndex = i
            }

            widthSum += sprite.rectScaled.width()

            if (widthSum > widthToBreak && lastSpaceCharIndex != -1) {
                // breaks rows that moves beyond threshold

                widthSum = 0f
                // reverse to space character
                i = lastSpaceCharIndex

                breakPositions.add(lastSpaceCharIndex)

                lastSpaceCharIndex = -1
            }
            i++
        }
        return breakPositions
    }

    /**
     * Keeps the aspect ratio at the given height: a 20×10 rect with height 5 becomes 10×5.
     */
    protected fun scaleRectToHeight(rect: RectF, height: Float) {
        val heightToWidthRatio = rect.width() / rect.height()
        val width = heightToWidthRatio * height
        rect.right = rect.left + width
        rect.bottom = rect.top - height

        rect.sort()
    }
}
