/*
 * Draws each figure through a chain of transformation modifiers that can change its matrix,
 * opacity or visibility. Every frame, each modifier first gets a before hook. Each figure then
 * gets a fresh copy of the camera matrix and default properties, which the modifiers edit in the
 * order they were added. The figure is then drawn from its slice of the shared vertex buffer, and
 * an after hook runs.
 */
package com.galrivo.android.map.renderer.programs

import com.galrivo.android.map.modules.view.gl.controller.GLMapViewController
import com.galrivo.android.map.renderer.camera.GLCamera
import com.galrivo.android.map.renderer.programs.modifiers.TransformationModifier
import java.nio.FloatBuffer

abstract class GLProgramModifable<FigureType : TransformationModifier.TransformableFigure> (
    mapViewController: GLMapViewController,
    config: GLProgram.Config
) : GLProgram<FigureType>(mapViewController, config) {

    /**
     * Reused scratch matrix: it is refilled from the camera matrix for each figure, handed to
     * modifiers through figureProperties, then applied for the draw.
     */
    private val objectMatrix = FloatArray(16)
    private val figureProperties = TransformationModifier.FigureProperties()
    private var transformationModifierList: MutableList<TransformationModifier<in FigureType>> = mutableListOf()

    fun addModifier(transformationModifier: TransformationModifier<in FigureType>) = apply {
        transformationModifierList.add(transformationModifier)
    }

    fun addModifiers(transformationModifiers: List<TransformationModifier<in FigureType>>) = apply {
        transformationModifierList.addAll(transformationModifiers)
    }

    /**
     * Replaces the list with a copy, so later edits to the passed list do not reach this program.
     */
    fun setModifiers(transformationModifiers: List<TransformationModifier<in FigureType>>) = apply {
        transformationModifierList = transformationModifiers.toMutableList()
    }

    override fun drawFrameInternal(camera: GLCamera, cameraMatrix: FloatArray, floatBuffer: FloatBuffer) {
        if (figuresBuffer.isEmpty()) {
            return
        }

        transformationModifierList.forEachIndexed { _, modifier -> modifier.onDrawFrameBefore(figures = figuresBuffer.figures, camera = camera) }
        // Holds the opacity last applied, so applyOpacity runs only when a figure's opacity
        // differs from that value rather than once per figure.
        var currentOpacity = opacity

        var vertexBufferPosition = 0
        figuresBuffer.figures.forEachIndexed { _, it ->
            System.arraycopy(cameraMatrix, 0, objectMatrix, 0, cameraMatrix.size)

            figureProperties.objectMatrix = objectMatrix
            figureProperties.opacity = opacity
            // Each figure starts visible with the program opacity. Once a modifier hides it, later
            // modifiers are skipped unless their modifyWhenInvisible returns true.
            figureProperties.setVisibleForce(true)
            transformationModifierList.forEachIndexed { _, modifier ->
                if (figureProperties.isVisible || modifier.modifyWhenInvisible(figureProperties, camera, it)) {
                    modifier.modify(figureProperties, camera, it)
                }
            }

            // Offsets add up over every figure, hidden ones included. With 4, 6 and 3 vertices,
            // the figures start at 0, 4 and 10 even if the second is not drawn.
            if (figureProperties.isVisible) {
                if (currentOpacity != figureProperties.opacity) {
                    currentOpacity = figureProperties.opacity
                    applyOpacity(figureProperties.opacity)
                }

                drawTransformedFigure(vertexBufferPosition, it)
            }
            // Invisible figures still occupy their vertices in the buffer
            vertexBufferPosition += getVertexCountForFigure(it)
        }

        transformationModifierList.forEachIndexed { _, modifier -> modifier.onDrawFrameAfter(figures = figuresBuffer.figures, camera = camera) }
    }

    private fun drawTransformedFigure(vertexBufferPosition: Int, figure: FigureType) {
        val vertexCount = getVertexCountForFigure(figure)
        applyCameraMatrix(objectMatrix)
        drawFigure(figure, vertexBufferPosition, vertexCount)
    }

    override fun onFiguresChanged(figures: List<FigureType>) {
        super.onFiguresChanged(figures)
        transformationModifierList.forEach { it.onFiguresChanged(figures) }
    }

    /**
     * Must match the number of vertices this figure takes in the buffer, because the start offset
     * of every later figure is summed from it.
     */
    protected abstract fun getVertexCountForFigure(figureType: FigureType): Int
    protected abstract fun drawFigure(figure: FigureType, vertexPosition: Int, vertexCount: Int)

}
