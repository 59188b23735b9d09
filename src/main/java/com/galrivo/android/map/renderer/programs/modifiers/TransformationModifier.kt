package com.galrivo.android.map.renderer.programs.modifiers

import android.graphics.RectF
import com.galrivo.android.map.renderer.camera.GLCamera
import com.galrivo.android.map.renderer.figures.GLFigure

/**
 * Modifiers applied to [GLFigure]s before they are being rendered.
 *
 * Every modifier may do:
 *  - translate - object center translation transport
 *  - scale - scale the whole object by X and Y
 *  - rotate - object's rotation
 *
 *  You can run multiple modifiers on the same object (i.e. you can rotate it, then scale and then transport).
 */


abstract class TransformationModifier<T : TransformationModifier.TransformableFigure> {

    /**
     * Optionally executed whenever list of transformable figures changes.
     */
    @Suppress("UNUSED_PARAMETER")
    internal open fun onFiguresChanged(figures: List<T>) {

    }

    /**
     * Execute before anything is being drawn.
     * Can be used to save draw time computations by precalculating all required matrices
     * before drawing all figures.
     */
    @Suppress("UNUSED_PARAMETER")
    internal open fun onDrawFrameBefore(figures: List<T>, camera: GLCamera) {

    }

    /**
     * Run after all figures of a frame have been drawn.
     */
    @Suppress("UNUSED_PARAMETER")
    internal open fun onDrawFrameAfter(figures: List<T>, camera: GLCamera) {

    }

    /**
     * Optionally modify [figureProperties] of this [figure] before it's rendered on screen.
     */
    @Suppress("UNUSED_PARAMETER")
    internal open fun modify(figureProperties: FigureProperties, camera: GLCamera, figure: T) {

    }

    /**
     * Optionally modify [figureProperties] of this [figure] which is not visible at this moment.
     *
     * @return visibility state of figure
     */
    @Suppress("UNUSED_PARAMETER")
    internal open fun modifyWhenInvisible(
            figureProperties: FigureProperties,
            camera: GLCamera,
            figure: T
    ): Boolean {
        // Default keeps hidden figures hidden.
        return false
    }

    /**
     * Modifiers that pivot on the box centre do nothing for figures whose boundingBox is null.
     */
    interface TransformableFigure : GLFigure {
        val boundingBox: RectF?
    }

    /**
     * Mutable per-figure state handed to each modifier in turn; modifiers compose by multiplying
     * into the same objectMatrix.
     */
    class FigureProperties(

            /**
             * Transparency of figure, value between 0 (invisible) to 1 (opaque).
             */
            var opacity: Float = 0f,

            /**
             * Boolean value indicating if this object should be rendered.
             */
            visible: Boolean = false
    ) {

        /**
         * Transformation matrix used used for drawing object.
         */
        lateinit var objectMatrix: FloatArray

        /**
         * Only changed through setVisibleForce or setVisibleWeak, so the weak rule cannot be
         * bypassed from outside.
         */
        var isVisible: Boolean = visible
            private set(value) {
                field = value
            }

        fun setVisibleForce(visible: Boolean) {
            isVisible = visible
        }

        /**
         * Can only hide the figure, never make it visible again.
         */
        fun setVisibleWeak(visible: Boolean) {
            // Lets several modifiers hide a figure where any one of them can veto it, while none
            // can reveal what another hid.
            if (isVisible && !visible) {
                isVisible = false
            }
        }
    }
}
