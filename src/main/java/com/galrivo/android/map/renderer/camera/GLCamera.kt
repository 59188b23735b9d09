/*
 * Declares the camera's translation, zoom limits, rotation and world size, with changes that each
 * return a GLCamera so calls can be chained. Matrix calls take a Transformation bit mask that
 * chooses which parts apply, and the screen calls turn screen points and distances into world
 * metres.
 */
package com.galrivo.android.map.renderer.camera

import android.graphics.Point
import android.graphics.PointF
import com.galrivo.android.map.sdk.view.camera.ScaleFactorType
import kotlin.math.max

/**
 * The map's camera. World units are metres; the screen spans -1..1 vertically and the aspect
 * ratio horizontally, and the scale factor says how many of those units a metre takes.
 */
interface GLCamera {
    val translation: PointF
    val scaleConfig: ScaleConfig
    val worldMax: PointF?
    val rotationAngle: Float
    val worldBoundsSize: PointF?

    fun scaleTo(scaleFactor: Float, scaleFactorType: ScaleFactorType): GLCamera
    fun getScaleFactor(scaleFactorType: ScaleFactorType): Float
    fun scaleBy(scaleFactor: Float): GLCamera
    fun setTranslation(x: Float, y: Float): GLCamera
    fun translateBy(x: Float, y: Float): GLCamera
    fun rotateBy(angle: Float): GLCamera
    fun rotateTo(angle: Float): GLCamera
    fun resetView(boundsSize: PointF): GLCamera
    fun getTotalMatrix(result: FloatArray, allowedTransformationsFlag: Int): FloatArray
    fun applyCameraTransformations(result: FloatArray, allowedTransformationsFlag: Int)
    fun getWorldPointFromScreen(x: Float, y: Float): PointF
    fun getWorldDistanceFromScreen(x: Float, y: Float): PointF
    fun getRotatedPoint(x: Float, y: Float, rotationAngle: Float): PointF
    fun setScreenSize(point: Point): GLCamera

    /**
     * Zoom limits: the smallest scale shows the whole map (set by [initMinScale] from its size in
     * metres), the largest shows about two metres from the screen's top to its bottom.
     */
    class ScaleConfig {
        /**
         * Default until initMinScale runs: 0.01 units per metre fits 200 metres into the screen's
         * height of 2 units.
         */
        var minScale: Float = 0.01f
        var maxScale: Float = 1f
        /**
         * 0.2 units per metre puts 10 metres across the screen's height.
         */
        val INITIAL_MAX_SCALE: Float = 0.2f

        fun initMinScale(width: Float, height: Float) {
            // The larger side decides: a 100 by 400 metre map gets 2 / 400 = 0.005, so its 400
            // metres span the 2 screen units.
            minScale = 2f / max(width, height)
        }
    }

    /**
     * Flags of the camera transformations that a program takes over.
     */
    object Transformation {
        const val SCALE = 1
        const val ROTATION = 2
        const val TRANSLATION = 4
        /**
         * ALL is 1 or 2 or 4, which is 7; each flag is its own bit, so SCALE or TRANSLATION is 5
         * and selects scale and translation but not rotation.
         */
        const val ALL = SCALE or ROTATION or TRANSLATION
    }
}
