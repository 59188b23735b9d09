/*
 * Draws a navigation route as a row of dots that move along the path. renderPath turns node
 * coordinates into world points, smooths them with a Bezier pass, resamples them at equal spacing,
 * and creates one GLPathPoint per sample. Each dot is then given the centre of the preceding dot
 * as its target. The single program gets a FigureAnimationModifier in onInit, and that modifier
 * drives each dot's PathAnimator, which shifts the dot toward its target on a repeating cycle.
 * Every animator uses the start time captured when the layer is constructed, so all dots move in
 * step. clearPaths removes every dot.
 */
package com.galrivo.android.map.modules.view.gl.layers.items.paths

import android.graphics.PointF
import android.opengl.Matrix
import com.galrivo.android.common.model.Node
import com.galrivo.android.map.config.MapViewConfigInterface
import com.galrivo.android.map.extensions.graphics.applyBezier
import com.galrivo.android.map.extensions.graphics.center
import com.galrivo.android.map.extensions.graphics.findPointsWithEqualDistance
import com.galrivo.android.map.modules.view.gl.controller.GLMapViewController
import com.galrivo.android.map.renderer.figures.GLPolygon
import com.galrivo.android.map.renderer.programs.GLPolygonProgramModifable
import com.galrivo.android.map.renderer.programs.GLProgram
import com.galrivo.android.map.renderer.programs.modifiers.TransformationModifier
import com.galrivo.android.map.renderer.programs.modifiers.animation.Animator
import com.galrivo.android.map.renderer.programs.modifiers.animation.FigureAnimationModifier
import com.galrivo.android.map.renderer.programs.modifiers.animation.FigureWithAnimator

class NavigationPathsLayerImpl(val mapViewController: GLMapViewController) : NavigationPathsLayer() {

    private val mapViewConfig: MapViewConfigInterface = mapViewController.mapViewConfig

    private var program: GLPolygonProgramModifable<GLPathPoint>? =
        null

    // Shared start time so that all path points animate in sync.
    private val animationStartTime = System.currentTimeMillis()

    override val programs: List<GLProgram<*>>
        get() = listOf(program).filterNotNull()

    override fun onInit(minProgramPriority: Float, maxProgramPriority: Float) {
        program = GLPolygonProgramModifable<GLPathPoint>(mapViewController).also { program ->
            program.addModifier(FigureAnimationModifier())
        }
    }

    inner class GLPathPoint(id: String, color: Int, centerPoint: PointF, radius: Float) :
        GLPolygon(id = id, color = color, centerPoint = centerPoint, radius = radius),
        TransformationModifier.TransformableFigure,
        FigureWithAnimator {

        /**
         * The animator starts from the dot's own bounding-box centre; as an inner class, the dot
         * reads the layer's shared start time.
         */
        override val figureAnimator =
            PathAnimator(boundingBox.center(), animationStartTime)

        fun setNextPoint(nextPoint: PointF) {
            figureAnimator.targetPosition = nextPoint
        }
    }

    override fun renderPath(path: List<Node>) {
        val coordinatesTranslator = mapViewController.coordinatesTranslator

        val points = path
            .map {
                coordinatesTranslator.coordinatesToWorld(it.coordinates)
            }

        val bezier = points.applyBezier(0.3f)
        val withEqualDistance = bezier.findPointsWithEqualDistance(1f)

        val pathPoints = withEqualDistance
            .mapIndexed { index, pointF ->
                val id = index.toString()

                GLPathPoint(
                    id,
                    mapViewConfig.navigationDotsColor,
                    pointF,
                    mapViewConfig.navigationDotsSize
                )
            }

        // Assign each point the position of the previous point.
        for (i in pathPoints.size - 1 downTo 1) {
            // The loop skips index 0, so the first dot never gets a target and its animator leaves
            // it still. With fewer than two samples the loop does not run. For dots at x = 0, 1,
            // 2, dot 2 targets x = 1 and dot 1 targets x = 0.
            val point = pathPoints[i]
            val previousPoint = pathPoints[i - 1]
            val previousCenter = previousPoint.boundingBox.center()

            point.setNextPoint(previousCenter)
        }

        program?.setFigures(pathPoints)
    }

    override fun clearPaths() {
        // Calling setFigures with no figures empties the program, so nothing is drawn until the
        // next renderPath.
        program?.setFigures()
    }

    class PathAnimator(
        private val startPosition: PointF,
        private val startTime: Long
    ) : Animator(ANIMATION_DURATION, repeated = true) {

        var targetPosition: PointF? = null

        companion object {
            /**
             * The duration is read when each PathAnimator is constructed, so changing it affects
             * only animators created afterwards.
             */
            internal var ANIMATION_DURATION = 500L
        }

        override fun onAnimationStep(
            properties: TransformationModifier.FigureProperties,
            toBeVisible: Boolean
        ): Boolean {
            // A dot without a target returns false right away, with no translation and no call to
            // the base step.
            val targetPosition = targetPosition ?: return false

            // Only the first step to flip animationInProgress from false to true starts the
            // animator, using the shared time rather than the current one; later steps skip this.
            if (animationInProgress.compareAndSet(false, true)) {
                start(startTime)
            }

            val factor = animationProgress

            // The offset scales with progress. Starting at (10, 10) with target (12, 10) and
            // progress 0.5, the result is dx = 1 and dy = 0.
            val translateX = targetPosition.x - startPosition.x
            val translateY = targetPosition.y - startPosition.y

            val dx = translateX * factor
            val dy = translateY * factor

            // translateM changes objectMatrix in place, and the base step then runs on the already
            // translated matrix.
            Matrix.translateM(properties.objectMatrix, 0, dx, dy, 0f)

            return super.onAnimationStep(properties, toBeVisible)
        }
    }
}
