/*
 * Holds a 2D map camera's state (translation, rotation angle and a clamped scale factor) and turns
 * it into OpenGL matrices and screen-to-world conversions. setScreenSize must be called first. It
 * records the screen size and sets worldMax, the view's half-extent, with height 1 and width equal
 * to the aspect ratio. resetView uses worldMax to build the base matrix, and the screen
 * conversions throw without it. resetView also stores the world bounds that translateBy needs and
 * zooms fully out. getTotalMatrix copies the base matrix and appends the scale, rotation and
 * translation chosen by a flag mask.
 */
package com.galrivo.android.map.renderer.camera

import android.graphics.Point
import android.graphics.PointF
import android.opengl.Matrix

import com.galrivo.android.map.sdk.view.camera.ScaleFactorType

import kotlin.math.cos
import kotlin.math.sin
import kotlin.math.sqrt

class GLCameraImpl: GLCamera {

    override var translation = PointF(0f, 0f)
    override var scaleConfig = GLCamera.ScaleConfig()


    private val cameraMatrix = FloatArray(16)

    private var screenSize: Point? = null
    override var worldMax: PointF? = null

    override var rotationAngle = 0f

    /**
     * Scale in METRIC units; every scale change in this class goes through scaleTo, which clamps
     * it to scaleConfig's range.
     */
    private var scaleFactor: Float = 0.01f

    override fun scaleTo(scaleFactor: Float, scaleFactorType: ScaleFactorType): GLCamera {

        // The value is converted to METRIC with the config's limits, so callers may pass a
        // percentage, then clamped; with minScale 0.5 and maxScale 4, a converted 6 becomes 4 and
        // 0.2 becomes 0.5.
        var newScaleFactor = scaleFactorType.toMetric(
            scaleFactor = scaleFactor,
            minScale = scaleConfig.minScale,
            maxScale = scaleConfig.maxScale,
            initialMaxScale = scaleConfig.INITIAL_MAX_SCALE
        )

        if (newScaleFactor < scaleConfig.minScale) {
            newScaleFactor = scaleConfig.minScale
        } else if (newScaleFactor > scaleConfig.maxScale) {
            newScaleFactor = scaleConfig.maxScale
        }

        this.scaleFactor = newScaleFactor

        return this
    }

    override fun getScaleFactor(scaleFactorType: ScaleFactorType): Float {
        return when (scaleFactorType) {
            ScaleFactorType.METRIC -> scaleFactor
            ScaleFactorType.PERCENTAGE ->
                ScaleFactorType.METRIC.toPercentage(
                    scaleFactor = scaleFactor,
                    minScale = scaleConfig.minScale,
                    maxScale = scaleConfig.maxScale,
                    initialMaxScale = scaleConfig.INITIAL_MAX_SCALE)
            ScaleFactorType.PERCENTAGE_INITIAL ->
                ScaleFactorType.METRIC.toPercentageInitial(
                    scaleFactor = scaleFactor,
                    minScale = scaleConfig.minScale,
                    maxScale = scaleConfig.maxScale,
                    initialMaxScale = scaleConfig.INITIAL_MAX_SCALE)
        }
    }

    /**
     * Relative to the current METRIC value, so a factor of 2 at scale 1.5 requests 3 before
     * clamping.
     */
    override fun scaleBy(scaleFactor: Float): GLCamera {
        scaleTo(
            scaleFactor = this.scaleFactor * scaleFactor,
            scaleFactorType = ScaleFactorType.METRIC
        )

        return this
    }

    override fun setTranslation(x: Float, y: Float): GLCamera {
        translation.set(x, y)
        return this
    }

    override fun translateBy(x: Float, y: Float): GLCamera {
        // Until resetView has stored world bounds there is no limit to check against, so the move
        // is ignored.
        val worldSize = worldBoundsSize ?: return this

        // The screen delta is turned into view units, rotated into the map's orientation and
        // divided by the scale, so the same drag covers less world when zoomed in.
        val worldDistance = getWorldDistanceFromScreen(x, y)
        val rotatedOffset = getRotatedPoint(worldDistance.x, worldDistance.y, rotationAngle)

        val newX = translation.x + rotatedOffset.x / scaleFactor
        val newY = translation.y + rotatedOffset.y / scaleFactor

        // The allowed region is a circle around the origin whose radius is half the bounds'
        // diagonal; bounds of 4 by 2 give sqrt(2·2 + 1·1) ≈ 2.24.
        val halfCornerX = worldSize.x / 2f
        val halfCornerY = worldSize.y / 2f
        val halfCornerDistance = sqrt(halfCornerX * halfCornerX + halfCornerY * halfCornerY)


        // Each axis is tested together with the other axis's old value and keeps its old value if
        // it would leave the circle, so a diagonal drag that hits the edge can still slide along
        // it.
        val translationX = getValueLimitedByDistance(
            newValue = newX, // coordinate to be limited
            defaultValue = translation.x, // coordinate which should be used by default
            additionalCoordinate = translation.y,
            maxDistance = halfCornerDistance
        )

        val translationY = getValueLimitedByDistance(
            newValue = newY, // coordinate to be limited
            defaultValue = translation.y, // coordinate which should be used by default
            additionalCoordinate = translation.x,
            maxDistance = halfCornerDistance
        )

        translation.set(translationX, translationY)

        return this
    }

    private fun getValueLimitedByDistance(newValue: Float, defaultValue: Float, additionalCoordinate: Float, maxDistance: Float): Float {
        val diagonal = sqrt(newValue * newValue + additionalCoordinate * additionalCoordinate)
        if (diagonal > maxDistance) {
            return defaultValue
        }

        return newValue
    }

    override fun rotateBy(angle: Float): GLCamera {
        rotateTo(rotationAngle + angle)
        return this
    }

    override fun rotateTo(angle: Float): GLCamera {
        // Adding 360 before the remainder maps angles from -360 upward into 0 to 360, e.g. -90
        // gives 270 and 450 gives 90.
        val newAngle = angle + 360f
        val wrappedAngle = newAngle % 360f

        rotationAngle = wrappedAngle

        return this
    }

    override var worldBoundsSize: PointF? = null

    override fun resetView(boundsSize: PointF): GLCamera {
        this.worldBoundsSize = boundsSize

        val translateToOrigin = FloatArray(16)
        val viewTranslateTmp = FloatArray(16)

        worldMax?.let {

            // Orthographic projection spanning ±worldMax, so at scale 1 the screen shows 2·aspect
            // by 2 units.
            Matrix.orthoM(viewTranslateTmp, 0, -it.x, it.x, -it.y, it.y, 1f, 10f)

            // Position the eye behind the origin.
            val eyeX = 0.0f
            val eyeY = 0.0f
            val eyeZ = -1.0f

            // We are looking toward the distance
            val lookX = 0.0f
            val lookY = 0.0f
            val lookZ = 0.0f

            // Set our up vector. This is where our head would be pointing were we holding the camera.
            val upX = 0.0f
            val upY = 1.0f
            val upZ = 0.0f

            // Set the view matrix. This matrix can be said to represent the camera position.
            // NOTE: In OpenGL 1, a ModelView matrix is used, which is a combination of a model and
            // view matrix. In OpenGL 2, we can keep track of these matrices separately if we choose.
            Matrix.setLookAtM(
                translateToOrigin, 0, eyeX, eyeY, eyeZ, lookX, lookY, lookZ, upX, upY, upZ
            )

            Matrix.multiplyMM(cameraMatrix, 0, viewTranslateTmp, 0, translateToOrigin, 0)

        }

        // The scale limits are derived from the new bounds before the camera zooms out to
        // minScale.
        scaleConfig.initMinScale(
            width = boundsSize.x,
            height = boundsSize.y
        )

        scaleTo(
            scaleFactor = scaleConfig.minScale,
            scaleFactorType = ScaleFactorType.METRIC
        )


        return this
    }

    override fun getTotalMatrix(result: FloatArray, allowedTransformationsFlag: Int): FloatArray {
        System.arraycopy(cameraMatrix, 0, result, 0, cameraMatrix.size)

        applyCameraTransformations(result, allowedTransformationsFlag)

        return result
    }

    override fun applyCameraTransformations(result: FloatArray, allowedTransformationsFlag: Int) {
        // android.opengl.Matrix post-multiplies, so vertices are translated first, then rotated
        // about z, then scaled; each step runs only when its bit is set.
        if (allowedTransformationsFlag and GLCamera.Transformation.SCALE != 0) {
            Matrix.scaleM(result, 0, scaleFactor, scaleFactor, 1f)
        }
        if (allowedTransformationsFlag and GLCamera.Transformation.ROTATION != 0) {
            Matrix.rotateM(result, 0, rotationAngle, 0f, 0f, 1f)
        }
        if (allowedTransformationsFlag and GLCamera.Transformation.TRANSLATION != 0) {
            Matrix.translateM(result, 0, -translation.x, -translation.y, 0f)
        }
    }

    override fun getWorldPointFromScreen(x: Float, y: Float): PointF {
        val worldMax_ = worldMax ?: throw IllegalStateException("World maximum dimensions are not set")

        val worldDistance = getWorldDistanceFromScreen(x, y)

        //translate to origin
        val xx = worldMax_.x - worldDistance.x
        val yy = worldMax_.y - worldDistance.y

        //rotate and scale
        var result = getRotatedPoint(xx/scaleFactor, yy/scaleFactor, rotationAngle)

        //translate to camera position
        result = PointF(result.x + translation.x, result.y + translation.y)

        return result
    }

    override fun getWorldDistanceFromScreen(x: Float, y: Float): PointF {
        val screenSize_ = screenSize ?: throw IllegalStateException("Screen size is not set")
        val worldMax_ = worldMax ?: throw IllegalStateException("World maximum dimensions are not set")

        // Pixels map linearly onto the 2·worldMax span; on 1080×1920, x = 540 gives 540 × 1.125 /
        // 1080 = 0.5625 and y = 960 gives 1.
        val newX = (x * worldMax_.x * 2f) / screenSize_.x
        val newY = (y * worldMax_.y * 2f) / screenSize_.y

        return PointF(newX, newY)
    }

    override fun getRotatedPoint(x: Float, y: Float, rotationAngle: Float): PointF {
        val radians = Math.toRadians(rotationAngle.toDouble())
        val sin = sin(radians).toFloat()
        val cos = cos(radians).toFloat()

        // Rotates by the negative angle in standard axes: at 90 degrees (1, 0) becomes (0, -1).
        val newX = x * cos + y * sin
        val newY = x * -sin + y * cos

        return PointF(newX, newY)
    }

    override fun setScreenSize(point: Point): GLCamera {
        screenSize = point
        // Height is fixed at 1 and width follows the aspect ratio, e.g. 1080×1920 gives (0.5625,
        // 1).
        worldMax = PointF(point.x.toFloat() / point.y.toFloat(), 1f)


        return this
    }
}
