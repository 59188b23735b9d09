/*
 * Tracks the timing of one figure animation: start() records a start time and raises a shared
 * in-progress flag, animationProgress turns elapsed wall-clock time into a fraction of the
 * duration, and onAnimationStep lowers the flag once a non-repeating run reaches its end.
 * Subclasses override the step to apply an effect to the figure properties.
 */
package com.galrivo.android.map.renderer.programs.modifiers.animation

import com.galrivo.android.map.renderer.camera.GLCamera
import com.galrivo.android.map.renderer.programs.modifiers.TransformationModifier
import java.util.concurrent.atomic.AtomicBoolean

open class Animator internal constructor(
        internal val animationDuration: Long,
        internal val repeated: Boolean) {

    protected var animationStartTime = 0L
    /**
     * Stays false until start() is called, and both onAnimationStep and the animationProgress
     * getter may clear it.
     */
    protected val animationInProgress = AtomicBoolean(false)

    fun start(startTimestamp: Long = System.currentTimeMillis()) {
        animationStartTime = startTimestamp
        animationInProgress.set(true)
    }

    open fun onAnimationStep(
            properties: TransformationModifier.FigureProperties,
            toBeVisible: Boolean): Boolean {
        if (animationProgress >= 1f && !repeated) {
            animationInProgress.set(false)
        }
        return animationInProgress.get()
    }

    open fun modifyWhenInvisible(
            figureProperties: TransformationModifier.FigureProperties,
            camera: GLCamera,
            figure: FigureWithAnimator
    ): Boolean {
        return false
    }

    val animationProgress: Float
        get() =
            if (animationDuration <= 0) {
                1f
            } else {
                val progress = (System.currentTimeMillis() - animationStartTime).toFloat() / animationDuration
                // Repeated runs wrap into the range 0 to 1, so 2.25 durations elapsed gives 0.25
                // and the run never ends by itself.
                if (repeated) {
                    (progress + 1f) % 1f
                } else {
                    if (progress > 1f) {
                        animationInProgress.set(false)
                        1f
                    } else if (progress < 0f) {
                        0f
                    } else {
                        progress
                    }
                }
            }
}
