/*
 * Shows the user's location as five indicator programs: an uncertainty fill and outline, a
 * position fill and outline, and a heading triangle. onInit must create the shared translate and
 * scale modifiers before the init helpers run, because those helpers attach them with !!. Every
 * program starts hidden. onInvalidate loads each program's figures from MapFactory. renderPosition
 * moves all five programs together through the shared translate modifier, scales only the
 * uncertainty pair, and toggles the four non-heading programs. renderHeading sets the triangle's
 * rotation and shows the triangle only when a last position exists.
 */
package com.galrivo.android.map.modules.view.gl.layers.items.position

import android.graphics.PointF
import com.galrivo.android.common.model.position.Position
import com.galrivo.android.map.MapFactory
import com.galrivo.android.map.config.MapViewConfigInterface
import com.galrivo.android.map.modules.view.gl.controller.GLMapViewController
import com.galrivo.android.map.renderer.figures.GLPolygon
import com.galrivo.android.map.renderer.programs.GLLineProgramModifable
import com.galrivo.android.map.renderer.programs.GLPolygonProgramModifable
import com.galrivo.android.map.renderer.programs.modifiers.LockScaleModifier
import com.galrivo.android.map.renderer.programs.modifiers.RotateObjectsModifier
import com.galrivo.android.map.renderer.programs.modifiers.ScaleObjectsModifier
import com.galrivo.android.map.renderer.programs.modifiers.TranslateObjectsModifier
import com.galrivo.android.map.renderer.programs.modifiers.animation.TranslateAnimationModifier
import com.galrivo.android.map.sdk.view.camera.ScaleFactorType

class PositionLayerImpl(val mapViewController: GLMapViewController) : PositionLayer() {

    private val mapViewConfig: MapViewConfigInterface = mapViewController.mapViewConfig
    /**
     * Attached to all five programs, so one setTranslation moves every indicator together.
     */
    private var positionModifier: TranslateAnimationModifier? = null
    /**
     * Attached only to the two uncertainty programs, so the uncertainty radius never resizes the
     * dot or the triangle.
     */
    private var scaleObjectsModifier: ScaleObjectsModifier? = null
    private var headingDirectionModifier: RotateObjectsModifier? = null
    private var uncertaintyBackgroundProgram: GLPolygonProgramModifable<GLPolygon>? = null
    private var headingProgram: GLPolygonProgramModifable<GLPolygon>? = null
    private var uncertaintyOutlineProgram: GLLineProgramModifable? = null
    private var positionBackgroundProgram: GLPolygonProgramModifable<GLPolygon>? = null
    private var positionOutlineProgram: GLLineProgramModifable? = null

    override val programs
        get() = listOf(
            headingProgram,
            positionBackgroundProgram,
            positionOutlineProgram,
            uncertaintyBackgroundProgram,
            uncertaintyOutlineProgram
        ).filterNotNull()

    override fun onInit(minProgramPriority: Float, maxProgramPriority: Float) {
        // These two modifiers must exist before the init calls below; otherwise the !! inside them
        // throws a NullPointerException.
        positionModifier = TranslateAnimationModifier(durationMs = 300L)
        scaleObjectsModifier = ScaleObjectsModifier()

        initUncertaintyPrograms(mapViewController)
        initPositionPrograms(mapViewController)
        initHeadingPrograms(mapViewController)
    }

    internal fun initUncertaintyPrograms(mapViewController: GLMapViewController) {
        uncertaintyBackgroundProgram =
            GLPolygonProgramModifable<GLPolygon>(mapViewController).apply {
                addModifier(positionModifier!!)
                addModifier(scaleObjectsModifier!!)
                setVisible(false)
            }

        uncertaintyOutlineProgram =
            GLLineProgramModifable(mapViewController).apply {
                addModifier(positionModifier!!)
                addModifier(scaleObjectsModifier!!)
                setVisible(false)
            }
    }

    internal fun initPositionPrograms(mapViewController: GLMapViewController) {
        positionBackgroundProgram =
            GLPolygonProgramModifable<GLPolygon>(mapViewController).apply {
                addModifier(positionModifier!!)
                setVisible(false)
            }

        positionOutlineProgram =
            GLLineProgramModifable(mapViewController).apply {
                addModifier(positionModifier!!)
                setVisible(false)
            }
    }

    internal fun initHeadingPrograms(mapViewController: GLMapViewController) {
        // objectCenter is the exact negation of the offset that the TranslateObjectsModifier adds
        // to the triangle below.
        headingDirectionModifier = RotateObjectsModifier()
            .apply {
                objectCenter = PointF(
                    0f,
                    -mapViewConfig.headingDistanceFromCenterPoint
                )
            }
        headingProgram = GLPolygonProgramModifable<GLPolygon>(mapViewController).apply {
            addModifier(
                TranslateObjectsModifier().setTranslation(
                    0f,
                    mapViewConfig.headingDistanceFromCenterPoint
                )
            )
            addModifier(positionModifier!!)
            addModifier(headingDirectionModifier!!)
            addModifier(LockScaleModifier(0.05f, 1f, ScaleFactorType.METRIC))
            setVisible(false)
        }
    }

    override fun onInvalidate() {
        super.onInvalidate()
        // Figures are rebuilt from the config on every invalidation, so config changes show up
        // only after the next one.
        uncertaintyBackgroundProgram?.setFigures(
            MapFactory.getInstance().getUncertaintyIndicator(mapViewConfig))
        uncertaintyOutlineProgram?.setFigures(
            MapFactory.getInstance().getUncertaintyIndicatorOutline(mapViewConfig))

        positionBackgroundProgram?.setFigures(
            MapFactory.getInstance().getPositionIndicator(mapViewConfig))
        positionOutlineProgram?.setFigures(
            MapFactory.getInstance().getPositionIndicatorOutline(mapViewConfig))
        headingProgram?.setFigures(
            MapFactory.getInstance().getHeadingTriangle(mapViewController.mapViewConfig))
    }

    override fun renderHeading(lastPosition: Position?, angle: Float) {
        // Folds the angle into 0 to 360 for inputs at or above -360: -90 gives 270 and 450 gives
        // 90. Kotlin's % keeps the sign of the dividend, so -400 gives -40.
        val degrees = (angle + 360f) % 360f
        // The angle updates even when the position is null, so a hidden triangle reappears already
        // pointing the latest way.
        headingDirectionModifier?.angle = degrees

        if (lastPosition == null) {
            headingProgram?.setVisible(false)
            return
        }

        headingProgram?.setVisible(true)
    }

    override fun renderPosition(position: Position?) {
        // A null position keeps the last translation; the programs are hidden below instead.
        if (position != null) {
            val center =
                mapViewController.coordinatesTranslator.coordinatesToWorld(position.coordinates)
            positionModifier?.setTranslation(center.x, center.y)
        }

        // Radius divided by 0.5. An uncertainty of 3 gives (3 + 1) * 0.25 = 1.0 and a factor of
        // 2.0; uncertainty 0 gives 0.5; a null position gives 0.1 / 0.5 = 0.2.
        scaleObjectsModifier?.factor = getUncertaintyRadius(position) / 0.5f

        // Heading visibility is left to renderHeading, so the triangle can stay visible after this
        // call hides the other four programs.
        val visible = position != null
        uncertaintyBackgroundProgram?.setVisible(visible)
        uncertaintyOutlineProgram?.setVisible(visible)
        positionBackgroundProgram?.setVisible(visible)
        positionOutlineProgram?.setVisible(visible)
    }

    /**
     * Grows linearly, 0.25 per unit of uncertainty from a base of 0.25; a null position falls back
     * to 0.1.
     */
    private fun getUncertaintyRadius(position: Position?) =
        position?.let {
            (position.uncertainty + 1) * 0.25f
        } ?: 0.1f

}
