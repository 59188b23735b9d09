/*
 * Marks a transformable figure that carries its own Animator, exposed as figureAnimator.
 */
package com.galrivo.android.map.renderer.programs.modifiers.animation

import com.galrivo.android.map.renderer.programs.modifiers.TransformationModifier

/**
 * A figure that carries its own animation.
 */
interface FigureWithAnimator : TransformationModifier.TransformableFigure {
    val figureAnimator: Animator
}
