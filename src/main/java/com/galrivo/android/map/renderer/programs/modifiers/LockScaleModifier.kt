/*
 * Keeps figures within a scale range. Before each frame, onDrawFrameBefore turns the camera's
 * scale factor into a correction ratio. While that factor lies outside [minScaleFactor,
 * maxScaleFactor], modify then rescales each figure about its bounding-box center. The ratio is
 * state shared between the two methods, so onDrawFrameBefore must run before modify in the same
 * frame.
 */
package com.galrivo.android.map.renderer.programs.modifiers

import android.opengl.Matrix
import com.galrivo.android.map.renderer.camera.GLCamera
import com.galrivo.android.map.sdk.view.camera.ScaleFactorType

/**
 * Prevents rendered objects from being too small or too big.
 * Objects are scaled only when it's scale is beyond the specified range.
 */
class LockScaleModifier(
        internal val minScaleFactor: Float,
        internal val maxScaleFactor: Float,
        val scaleFactorType: ScaleFactorType
) : TransformationModifier<TransformationModifier.TransformableFigure>() {
    /**
     * Ratio used by modify. It is updated only while the camera factor is out of range, and modify
     * reads it only in that case.
     */
    private var scaleCorrection: Float = 0f

    init {
        if (maxScaleFactor < minScaleFactor) {
            throw IllegalArgumentException("Minimum scale factor cannot be larger than maximum!")
        } else if (maxScaleFactor == 0f || minScaleFactor == 0f){
            // A zero bound would give a correction ratio of zero and collapse the figure.
            throw IllegalArgumentException("Neither minimum scale nor maximum can be equal to 0!")
        }
    }
    override fun modify(
            figureProperties: FigureProperties,
            camera: GLCamera,
            figure: TransformableFigure
    ) {
        val boundingRect = figure.boundingBox

        if (boundingRect != null) {
            val borderX = boundingRect.centerX()
            val borderY = boundingRect.centerY()
            val cameraScaleFactor = camera.getScaleFactor(scaleFactorType)
            if (cameraScaleFactor < minScaleFactor) {
                // Translating to the box center, scaling, then translating back scales about that
                // center instead of the origin. Z scale stays 1, so depth is unchanged.
                Matrix.translateM(figureProperties.objectMatrix, 0, borderX, borderY, 0f)
                Matrix.scaleM(figureProperties.objectMatrix, 0, scaleCorrection, scaleCorrection, 1f)
                Matrix.translateM(figureProperties.objectMatrix, 0, -borderX, -borderY, 0f)
            } else if (cameraScaleFactor > maxScaleFactor) {
                Matrix.translateM(figureProperties.objectMatrix, 0, borderX, borderY, 0f)
                Matrix.scaleM(figureProperties.objectMatrix, 0, scaleCorrection, scaleCorrection, 1f)
                Matrix.translateM(figureProperties.objectMatrix, 0, -borderX, -borderY, 0f)
            }
        }
    }

    override fun onDrawFrameBefore(figures: List<TransformableFigure>, camera: GLCamera) {
        val cameraScaleFactor = camera.getScaleFactor(scaleFactorType)
        if (cameraScaleFactor < minScaleFactor) {
            // Example: minScaleFactor 0.5 with a camera factor of 0.25 gives a correction of 2.
            scaleCorrection = minScaleFactor/cameraScaleFactor
        } else if (cameraScaleFactor > maxScaleFactor) {
            // Example: maxScaleFactor 2 with a camera factor of 4 gives a correction of 0.5.
            scaleCorrection = maxScaleFactor/cameraScaleFactor
        }
    }

}
