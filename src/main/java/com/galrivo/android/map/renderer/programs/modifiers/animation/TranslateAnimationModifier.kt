/*
 * setTranslation starts the move from the offset that current() gives now, so a change made
 * mid-move continues without a jump; modify translates the object matrix by current(). Both hold
 * the instance lock, so start, end and start time stay consistent with each other.
 */
package com.galrivo.android.map.renderer.programs.modifiers.animation

import android.graphics.PointF
import android.opengl.Matrix
import com.galrivo.android.map.renderer.camera.GLCamera
import com.galrivo.android.map.renderer.programs.modifiers.TransformationModifier

/**
 * Moves figures by a translation; a new translation is reached gradually over [durationMs].
 */
class TranslateAnimationModifier(private val durationMs: Long) : TransformationModifier<TransformationModifier.TransformableFigure>() {

    private val from = PointF()
    private val to = PointF()
    private var startTime = 0L

    /**
     * The animation starts from wherever the figures are drawn at this moment.
     */
    fun setTranslation(x: Float, y: Float): TranslateAnimationModifier = synchronized(this) {
        from.set(current())
        to.set(x, y)
        startTime = System.currentTimeMillis()
        this
    }

    private fun current(): PointF {
        // Progress is elapsed time over the duration, clamped to 0..1. For example, 50 ms into a
        // 200 ms move from (0, 0) to (10, 0) gives 0.25 and (2.5, 0); a duration of 0 or less
        // jumps straight to the target.
        val progress = if (durationMs <= 0) 1f else ((System.currentTimeMillis() - startTime).toFloat() / durationMs).coerceIn(0f, 1f)
        return PointF(from.x + (to.x - from.x) * progress, from.y + (to.y - from.y) * progress)
    }

    override fun modify(figureProperties: FigureProperties, camera: GLCamera, figure: TransformableFigure) {
        val translation = synchronized(this) { current() }
        Matrix.translateM(figureProperties.objectMatrix, 0, translation.x, translation.y, 0f)
    }
}
