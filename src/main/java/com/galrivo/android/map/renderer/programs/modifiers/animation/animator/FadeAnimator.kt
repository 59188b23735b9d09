/*
 * Fades a figure's opacity over 300 ms toward a stored target visibility, and restarts the fade
 * whenever a step sees a different visibility.
 */
package com.galrivo.android.map.renderer.programs.modifiers.animation.animator

import com.galrivo.android.map.renderer.camera.GLCamera
import com.galrivo.android.map.renderer.programs.modifiers.TransformationModifier
import com.galrivo.android.map.renderer.programs.modifiers.animation.Animator
import com.galrivo.android.map.renderer.programs.modifiers.animation.FigureWithAnimator

class FadeAnimator(toBeVisible: Boolean) : Animator(ANIMATION_DURATION, false) {

    internal companion object {
        internal val ANIMATION_DURATION = 300L
    }

    internal var toBeVisible: Boolean = toBeVisible

    override fun onAnimationStep(
            properties: TransformationModifier.FigureProperties,
            toBeVisible: Boolean): Boolean {
        // A change of visibility restarts the fade, while no change and no running fade leaves
        // opacity as it is.
        if (this.toBeVisible != toBeVisible) {
            this.toBeVisible = toBeVisible
            start()
        } else if (!animationInProgress.get()) {
            return false
        }

        // Multiplies rather than replaces, so opacity already set is kept.
        properties.opacity = getDestOpacity(animationProgress) * properties.opacity

        return super.onAnimationStep(properties, toBeVisible)
    }

    override fun modifyWhenInvisible(figureProperties: TransformationModifier.FigureProperties, camera: GLCamera, figure: FigureWithAnimator): Boolean =
            animationInProgress.get() || (toBeVisible != figureProperties.isVisible)

    /**
     * At progress 0.4 a fade-in gives 0.4 and a fade-out gives 0.6, and from 1 on the result is 1
     * or 0.
     */
    internal fun getDestOpacity(progress: Float): Float {
        if (progress >= 1f) {
            return if (toBeVisible) 1f else 0f
        } else {
            return if (toBeVisible) progress else 1f - progress
        }
    }

}
