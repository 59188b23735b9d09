/*
 * Scales each figure in X and Y by factor about its bounding-box center, leaving Z alone. factor
 * is read on every modify call, and figures without a bounding box are left unchanged.
 */
package com.galrivo.android.map.renderer.programs.modifiers

import android.opengl.Matrix
import com.galrivo.android.map.renderer.camera.GLCamera

/**
 * Scales the object (figure) by specified scale factor.
 */
class ScaleObjectsModifier(

        /**
         * Scale factor of object.
         */
        var factor: Float = 1f

) : TransformationModifier<TransformationModifier.TransformableFigure>() {

    override fun modify(
            figureProperties: FigureProperties,
            camera: GLCamera,
            figure: TransformableFigure
    ) {
        val boundingRect = figure.boundingBox

        if (boundingRect != null) {
            val borderX = boundingRect.centerX()
            val borderY = boundingRect.centerY()
            Matrix.translateM(figureProperties.objectMatrix, 0, borderX, borderY, 0f)
            // Example: factor 2 with a box from (0, 0) to (4, 2) moves the corner (4, 2) to (6,
            // 3), while the center (2, 1) stays put.
            Matrix.scaleM(figureProperties.objectMatrix, 0, factor, factor, 1f)
            Matrix.translateM(figureProperties.objectMatrix, 0, -borderX, -borderY, 0f)
        }
    }
}
