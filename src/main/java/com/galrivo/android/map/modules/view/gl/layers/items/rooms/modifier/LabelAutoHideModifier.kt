package com.galrivo.android.map.modules.view.gl.layers.items.rooms.modifier

import android.opengl.Matrix
import com.galrivo.android.map.modules.view.gl.layers.items.rooms.RoomsLayer
import com.galrivo.android.map.renderer.camera.GLCamera
import com.galrivo.android.map.renderer.programs.modifiers.TransformationModifier
import com.galrivo.android.map.sdk.view.camera.ScaleFactorType
import kotlin.math.min

/**
 * Modifier calculates proper label scale to prevent hiding text out of bounds.
 * It also calculates the best visibility to show room labels with medium zoom.
 */
@Suppress("SpellCheckingInspection")
class LabelAutoHideModifier : TransformationModifier<RoomsLayer.GLRoomLabel>() {

    override fun modify(figureProperties: FigureProperties, camera: GLCamera, figure: RoomsLayer.GLRoomLabel) {
        val labelRect = figure.boundingBox
        val roomRect = figure.roomBounds

        // A label at least three times as wide as it is tall keeps its width. A 30x20 label is
        // measured as 60 wide, so short words are not blown up to fill the room.
        val labelWidth = labelRect.width().let {
            if (it / labelRect.height() < MIN_WIDTH_RATIO) {
                MIN_WIDTH_RATIO * labelRect.height()
            } else {
                it
            }
        }
        val labelHeight = labelRect.height()

        val scaleWidth = roomRect.width() / labelWidth
        val scaleHeight = roomRect.height() / labelHeight
        // The cross ratios also fit the label as if rotated, so it fits the room either way. For a
        // 100x40 room and a 60x20 label the smallest ratio is 40/60.
        val scaleHeightAfterWidth = roomRect.height() / labelWidth
        val scaleWidthAfterHeight = roomRect.width() / labelHeight

        val originalScale = min(min(scaleWidth, scaleHeight), min(scaleHeightAfterWidth, scaleWidthAfterHeight))
        // The label may end up 1.4 times larger than the tightest fit.
        val scale = 1.4f * originalScale

        val factorScale = camera.getScaleFactor(ScaleFactorType.METRIC)

        val x = figure.boundingBox.centerX()
        val y = figure.boundingBox.centerY()

        val totalScale = scale * factorScale

        val m = figureProperties.objectMatrix
        // Both branches scale around the label centre, with translate, scale and translate back,
        // so the centre stays fixed. Clamping to MAX_SCALE_FACTOR / factorScale keeps the
        // on-screen size at MAX_SCALE_FACTOR.
        if (totalScale > MAX_SCALE_FACTOR) {
            // The label would be too big for the current camera, so clamp it to the max readable size.

            val fixScale = MAX_SCALE_FACTOR / factorScale

            // Fixed size for medium view
            Matrix.translateM(m, 0, x, y, 0f)
            Matrix.scaleM(m, 0, fixScale, fixScale, 1f)
            Matrix.translateM(m, 0, -x, -y, 0f)
        } else {
            // Real size - need perfect matching
            Matrix.translateM(m, 0, x, y, 0f)
            Matrix.scaleM(m, 0, scale, scale, 1f)
            Matrix.translateM(m, 0, -x, -y, 0f)
        }

        // The label stays shown when clamped, since totalScale is above MAX_SCALE_FACTOR, which is
        // greater than MIN_SCALE_FACTOR.
        figureProperties.setVisibleWeak(figureVisibility(camera, totalScale))
    }

    private fun figureVisibility(camera: GLCamera, totalScale: Float): Boolean {
        val scaleInitial = camera.getScaleFactor(ScaleFactorType.PERCENTAGE_INITIAL)

        return when {
            // Below 1% of the initial scale, labels are always hidden, whatever their size.
            scaleInitial < 0.01f -> false
            scaleInitial > 0.9f -> true                                 // enable text all the time for close zoom
            totalScale > MIN_SCALE_FACTOR -> true
            else -> false
        }
    }

    companion object {
        // Labels narrower than this width / height ratio are measured as if they had it
        private const val MIN_WIDTH_RATIO = 3f

        // Max label scale for current camera, so text is good readable with current camera position
        private val MAX_SCALE_FACTOR = 0.05f

        // Margin for hiding the bigger, but still not bad looking text
        private val MIN_SCALE_FACTOR = 0.045f
    }
}
