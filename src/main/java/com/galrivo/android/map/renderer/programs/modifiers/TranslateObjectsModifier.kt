/*
 * Keeps an offset, which is (0, 0) until setTranslation sets it and returns this for chaining.
 * modify applies the offset with Matrix.translateM, which multiplies the object matrix on the
 * right, so the move happens along the matrix's current local axes.
 */
package com.galrivo.android.map.renderer.programs.modifiers

import android.opengl.Matrix
import com.galrivo.android.map.renderer.camera.GLCamera

/**
 * Moves figures by a fixed translation.
 */
class TranslateObjectsModifier : TransformationModifier<TransformationModifier.TransformableFigure>() {

    private var x = 0f
    private var y = 0f

    fun setTranslation(x: Float, y: Float): TranslateObjectsModifier {
        this.x = x
        this.y = y
        return this
    }

    override fun modify(figureProperties: FigureProperties, camera: GLCamera, figure: TransformableFigure) {
        Matrix.translateM(figureProperties.objectMatrix, 0, x, y, 0f)
    }
}
