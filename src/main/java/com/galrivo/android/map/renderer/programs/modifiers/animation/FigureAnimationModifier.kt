/*
 * Runs one animator step for each modify call, using the figure's current visibility, and lets the
 * animator answer the invisible-figure check.
 */
package com.galrivo.android.map.renderer.programs.modifiers.animation

import com.galrivo.android.map.renderer.camera.GLCamera
import com.galrivo.android.map.renderer.programs.modifiers.TransformationModifier

class FigureAnimationModifier : TransformationModifier<FigureWithAnimator>() {

    override fun modify(figureProperties: TransformationModifier.FigureProperties, camera: GLCamera, figure: FigureWithAnimator) {
        // A running animation forces the figure visible, so a fade-out keeps being drawn until it
        // ends.
        if (figure.figureAnimator.onAnimationStep(figureProperties, figureProperties.isVisible)) {
            figureProperties.setVisibleForce(true)
        }
    }

    override fun modifyWhenInvisible(figureProperties: TransformationModifier.FigureProperties, camera: GLCamera, figure: FigureWithAnimator): Boolean =
            figure.figureAnimator.modifyWhenInvisible(figureProperties, camera, figure)

}
