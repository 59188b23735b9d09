/*
 * Rotates each figure by angle about a pivot at its bounding-box center shifted by objectCenter.
 * onDrawFrameBefore turns angle into a Z-axis rotation matrix, so a new angle takes effect only at
 * the next frame. modify then applies that matrix to each figure's objectMatrix.
 */
package com.galrivo.android.map.renderer.programs.modifiers

import android.graphics.PointF
import android.opengl.Matrix
import com.galrivo.android.map.renderer.camera.GLCamera

/**
 * Rotates object (figure) around specific point on map.
 */

class RotateObjectsModifier(

        /**
         * Angle of object rotation.
         */
        var angle: Float = 0f

) : TransformationModifier<TransformationModifier.TransformableFigure>() {

    internal var rotationMatrix: FloatArray = FloatArray(16)
    var objectCenter: PointF = PointF(0f, 0f)
    private val tmp: FloatArray = FloatArray(16)


    override fun modify(
            figureProperties: FigureProperties,
            camera: GLCamera,
            figure: TransformableFigure
    ) {
        val boundingRect = figure.boundingBox

        if (boundingRect != null) {
            // Example: a box center of (10, 20) with objectCenter (5, 0) puts the pivot at (15,
            // 20).
            val centerX = boundingRect.centerX() + objectCenter.x
            val centerY = boundingRect.centerY() + objectCenter.y
            Matrix.translateM(figureProperties.objectMatrix, 0, centerX, centerY, 0f)
            // multiplyMM must not write over its inputs, so the product goes to tmp first and is
            // copied back afterwards.
            Matrix.multiplyMM(tmp, 0, figureProperties.objectMatrix, 0, rotationMatrix, 0)
            Matrix.translateM(tmp, 0, -centerX, -centerY, 0f)
            System.arraycopy(tmp, 0, figureProperties.objectMatrix, 0, 16)
        }
    }

    override fun onDrawFrameBefore(figures: List<TransformableFigure>, camera: GLCamera) {
        Matrix.setRotateM(rotationMatrix, 0, angle, 0f, 0f, 1f)
    }

}
