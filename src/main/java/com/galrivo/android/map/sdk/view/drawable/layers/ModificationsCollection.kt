/*
 * Collects modifiers in the order added; add returns this for chaining. build and apply hand out a
 * new list each time, so modifiers added later never reach a program that already has a list.
 */
package com.galrivo.android.map.sdk.view.drawable.layers

import com.galrivo.android.map.renderer.programs.GLProgramModifable
import com.galrivo.android.map.renderer.programs.modifiers.TransformationModifier

/**
 * Transformations applied to every figure of a markers layer, in the order added; for example a
 * LockScaleModifier keeps markers readable at any zoom.
 */
class ModificationsCollection {

    /**
     * The in projection admits modifiers written for TransformableFigure or for any supertype of
     * it.
     */
    private val modifiers = mutableListOf<TransformationModifier<in TransformationModifier.TransformableFigure>>()

    fun add(modifier: TransformationModifier<in TransformationModifier.TransformableFigure>): ModificationsCollection {
        modifiers.add(modifier)
        return this
    }

    fun build(): List<TransformationModifier<in TransformationModifier.TransformableFigure>> = modifiers.toList()

    fun apply(program: GLProgramModifable<out TransformationModifier.TransformableFigure>) {
        program.setModifiers(build())
    }
}
