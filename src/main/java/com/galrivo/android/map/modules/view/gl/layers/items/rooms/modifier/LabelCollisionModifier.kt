/*
 * Hides room labels that overlap on screen. When the figures change, it builds one LabelBounds per
 * label id and sorts them with the area comparator. Each modify call projects a label's box
 * through its object matrix and applies that label's current flag. After the frame,
 * onDrawFrameAfter recomputes the flags from those boxes, so the new flags take effect on the next
 * frame.
 */
package com.galrivo.android.map.modules.view.gl.layers.items.rooms.modifier

import android.graphics.RectF
import android.opengl.Matrix
import com.galrivo.android.map.modules.view.gl.layers.items.rooms.RoomsLayer
import com.galrivo.android.map.renderer.camera.GLCamera
import com.galrivo.android.map.renderer.programs.modifiers.TransformationModifier

@Suppress("SpellCheckingInspection")
class LabelCollisionModifier : TransformationModifier<RoomsLayer.GLRoomLabel>() {

    private var labels = emptyList<LabelBounds>()
    private var labelsMap = emptyMap<String, LabelBounds>()

    /**
     * Homogeneous point with w fixed at 1, so any translation in the matrix applies; only x and y
     * are rewritten for each corner.
     */
    private val labelPosMono = FloatArray(4).apply { this[3] = 1f }

    private val tmpVector = FloatArray(4)

    override fun onFiguresChanged(figures: List<RoomsLayer.GLRoomLabel>) {
        super.onFiguresChanged(figures)
        labelsMap = figures.associate {
            it.id to LabelBounds(it.id, it, it.boundingBox, it.roomArea)
        }
        labels = labelsMap.values.toList().sortedWith(LabelBoundsAreaAscendingComparator())
    }

    override fun modifyWhenInvisible(
        figureProperties: FigureProperties,
        camera: GLCamera,
        figure: RoomsLayer.GLRoomLabel
    ): Boolean {
        // Calculate all the time to keep label positions up to date
        return true
    }

    override fun modify(figureProperties: FigureProperties, camera: GLCamera, figure: RoomsLayer.GLRoomLabel) {
        val m = figureProperties.objectMatrix

        labelsMap[figure.id]?.let { locsInfo ->
            // Project the label bounds with the object matrix
            val rect = locsInfo.boundingBox
            // Reset from the figure first: the box still holds last frame's projection, and
            // projecting it again would compound the transform.
            rect.set(figure.boundingBox)
            transform(rect, rect, m)

            if (!locsInfo.visible) {
                // Hide text but still allow to process other calculations
                figureProperties.setVisibleWeak(false)
            }
        }
    }

    private fun transform(dst: RectF, src: RectF, m: FloatArray) {
        dst.set(src)
        labelPosMono[0] = dst.left
        labelPosMono[1] = dst.top
        Matrix.multiplyMV(tmpVector, 0, m, 0, labelPosMono, 0)
        dst.left = tmpVector[0]
        dst.top = tmpVector[1]
        labelPosMono[0] = dst.right
        labelPosMono[1] = dst.bottom
        Matrix.multiplyMV(tmpVector, 0, m, 0, labelPosMono, 0)
        dst.right = tmpVector[0]
        dst.bottom = tmpVector[1]

        // Only two opposite corners are mapped, so the result stays axis-aligned; sort() swaps the
        // edges back if a flip or negative scale reversed them.
        dst.sort()
    }

    override fun onDrawFrameAfter(figures: List<RoomsLayer.GLRoomLabel>, camera: GLCamera) {
        super.onDrawFrameAfter(figures, camera)

        // Default all visible
        labels.forEach {
            it.visible = true
        }

        // Recalc - hide every label colliding with any other
        labels.forEach {
            it.visible = !it.collidesWithAny(labels, checkVisibility = false)
        }

        // Recalc - in reverse order, only against visible labels
        labels.asReversed().forEach {
            // Compares only against labels still visible. Example: overlapping A then B in list
            // order, both hidden by the previous pass. B goes first, finds A hidden and becomes
            // visible; A then hits visible B and stays hidden.
            it.visible = !it.collidesWithAny(labels)
        }
    }

}
