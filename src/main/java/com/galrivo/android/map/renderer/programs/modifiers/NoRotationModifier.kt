/*
 * Rotates each figure about its bounding-box center by the negative of the camera's rotation
 * angle. onDrawFrameBefore builds the rotation matrix once per frame. modify then combines it with
 * each figure's objectMatrix through multiply, using tempMatrix as scratch space.
 */
package com.galrivo.android.map.renderer.programs.modifiers

import android.opengl.Matrix
import com.galrivo.android.map.renderer.camera.GLCamera

/**
 * Making sure that everything will stand vertically and won't rotate.
 * In reality it is rotating
 */

class NoRotationModifier : TransformationModifier<TransformationModifier.TransformableFigure>() {
    internal val emptyMatrix: FloatArray = FloatArray(16)
    internal var rotationMatrix: FloatArray = FloatArray(16)
    internal var tempMatrix: FloatArray = FloatArray(16)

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
            multiply(tempMatrix, rotationMatrix, figureProperties.objectMatrix)
            // multiply would corrupt an input it also writes into, so the product goes to
            // tempMatrix and is copied back.
            System.arraycopy(tempMatrix, 0, figureProperties.objectMatrix, 0, 16)
            Matrix.translateM(figureProperties.objectMatrix, 0, -borderX, -borderY, 0f)
        }
    }

    override fun onDrawFrameBefore(figures: List<TransformableFigure>, camera: GLCamera) {
        // A camera angle of 30 degrees gives a rotation of -30 degrees about the Z axis.
        Matrix.setRotateM(rotationMatrix, 0, -camera.rotationAngle, 0f, 0f, 1f)
    }

    /**
     * Zeroes result, then accumulates the sums. With the column-major arrays of
     * android.opengl.Matrix, this index pattern yields b × a, here objectMatrix × rotationMatrix.
     */
    private fun multiply(result: FloatArray, a: FloatArray, b: FloatArray) {
        System.arraycopy(emptyMatrix, 0, result, 0, 16)
        for (i in 0..3) {
            for (j in 0..3) {
                for (k in 0..3) {
                    result[i * 4 + j] += a[i * 4 + k] * b[k * 4 + j]
                }
            }
        }
    }
}
