/*
 * Base class for OpenGL ES 2.0 shader programs that each draw one kind of map figure. Callers
 * change figures through chainable setters that forward to a FiguresBuffer. On the render thread,
 * useAndDrawFrame compiles the shader pair on its first call. Then, if the program is visible and
 * has figures, it binds the program and has the buffer call back drawFloatBuffer. That method
 * binds vertex positions, applies opacity and passes the camera matrix to the subclass's
 * drawFrameInternal. A semaphore shared by every instance lets only one program draw at a time.
 */
package com.galrivo.android.map.renderer.programs

import android.opengl.GLES20
import com.galrivo.android.map.MapFactory
import com.galrivo.android.map.config.EnvironmentConfig
import com.galrivo.android.map.modules.view.gl.controller.GLMapViewController
import com.galrivo.android.map.renderer.camera.GLCamera
import com.galrivo.android.map.renderer.figures.GLFigure
import com.galrivo.android.map.renderer.model.GLColor
import com.galrivo.android.map.renderer.programs.buffer.FiguresBuffer
import com.galrivo.android.map.utils.program.ProgramLoader
import com.galrivo.android.map.utils.resource.ResourceReader
import com.galrivo.android.map.utils.texture.TextureHelper
import java.nio.FloatBuffer
import java.util.concurrent.Semaphore
import java.util.concurrent.atomic.AtomicBoolean

abstract class GLProgram<FigureType : GLFigure>(
    val mapViewController: GLMapViewController,
    val config: Config
) : FiguresBuffer.Generator<FigureType>, FiguresBuffer.Drawer {

    data class Config(
        val coordsPerVertex: Int,
        val vertexStride: Int,
        val vertexShaderRes: Int,
        val fragmentShaderRes: Int,
        var allowedCameraTransformations: Int = GLCamera.Transformation.ALL
    )

    companion object {
        /**
         * Held in the companion object, so it serialises drawing across all GLProgram instances,
         * not per program.
         */
        private val drawSemaphore = Semaphore(1)
    }

    var priority: Float = 0.0f
    var program: Int = 0
        protected set
    private var programAttributes: ProgramAttributes? = null
    /**
     * Flipped by getAndSet in initProgram, so compiling and looking up uniforms happen once even
     * if initProgram is reached again.
     */
    private val programInitialised = AtomicBoolean(false)
    private val isVisible = AtomicBoolean(true)
    var opacity: Float = 1.0f

    protected var figuresBuffer: FiguresBuffer<FigureType> = FiguresBuffer()
    private val programLoader: ProgramLoader = mapViewController.renderer.programLoader
    protected val textureHelper: TextureHelper = MapFactory.getInstance().texureHelper
    private val resourceReader: ResourceReader = MapFactory.getInstance().resourceReader
    private val environmentConfig: EnvironmentConfig = MapFactory.getInstance().environmentConfig

    /**
     * Runs during base-class construction, before any subclass property initialisers, so overrides
     * of injectDependencies cannot rely on subclass fields being set yet.
     */
    init {
        injectDependencies()
    }

    protected open fun injectDependencies() {}

    open fun onDestroy() {
    }

    private fun initProgram() {
        if (!programInitialised.getAndSet(true)) {
            program = programLoader.compileProgram(config.vertexShaderRes, config.fragmentShaderRes)
            if (environmentConfig.loggingEnabled) {
                // Validation runs only when logging is enabled, and its result is not used here.
                programLoader.isProgramValid(program)
            }
            // Uniform locations are looked up once. glGetUniformLocation returns -1 for a name the
            // shader lacks, and GL ignores uniform calls on location -1.
            programAttributes = ProgramAttributes(
                GLES20.glGetUniformLocation(program, "uMVPMatrix"),
                GLES20.glGetUniformLocation(program, "fOpacity")
            )
            // Runs after the program is compiled, so subclasses can look up their own attribute
            // and uniform locations here.
            initAdditionalParams()
        }
    }

    fun setVisible(visible: Boolean): GLProgram<FigureType> {
        isVisible.set(visible)
        return this
    }

    /**
     * Clears every figure by passing an empty list.
     */
    fun setFigures(): GLProgram<FigureType> {
        setFigures(emptyList())
        return this
    }

    fun setFigures(figure: FigureType): GLProgram<FigureType> {
        figuresBuffer.setFigures(listOf(figure))
        return this
    }

    fun setFigures(figures: List<FigureType>): GLProgram<FigureType> {
        figuresBuffer.setFigures(figures)
        return this
    }

    fun addFigure(figure: FigureType): GLProgram<FigureType> {
        figuresBuffer.addFigure(figure)
        return this
    }

    fun removeFigure(id: String): GLProgram<FigureType> {
        figuresBuffer.removeFigure(id)
        return this
    }

    fun <T : GLFigure> getFiguresAt(x: Float, y: Float): List<T> {
        return figuresBuffer.getFiguresAt(x, y)
    }

    fun <T : GLFigure> getFigure(id: String): T? {
        return figuresBuffer.getFigure(id)
    }

    fun useAndDrawFrame(camera: GLCamera) {
        try {
            drawSemaphore.acquire()
            try {
                // Compiling happens while the semaphore is held, so no other program draws during
                // shader setup.
                if (!programInitialised.get()) {
                    initProgram()
                }
                // When the program is hidden or has no figures, glUseProgram is skipped and
                // drawFrameInternal is not called for this frame.
                if (isVisible.get() && !figuresBuffer.isEmpty()) {
                    GLES20.glUseProgram(program)
                    drawFrame(camera)
                }
            } finally {
                drawSemaphore.release()
            }
        } catch (e: InterruptedException) {
            e.printStackTrace()
        }
    }

    override fun onFiguresChanged(figures: List<FigureType>) {
    }

    private fun drawFrame(camera: GLCamera) {
        figuresBuffer.draw(
            this,
            this,
            camera
        )
    }

    /**
     * Scratch matrix that getTotalMatrix refills on each draw, so no new array is allocated per
     * call.
     */
    private val cameraMatrix = FloatArray(16)

    override fun drawFloatBuffer(floatBuffer: FloatBuffer, camera: GLCamera) {
        val positionHandle = GLES20.glGetAttribLocation(program, "vPosition")

        GLES20.glEnableVertexAttribArray(positionHandle)
        applyOpacity(opacity)

        // With an empty buffer no vertex pointer is set. The attribute array is still enabled and
        // drawFrameInternal still runs.
        if (floatBuffer.limit() > 0) {
            floatBuffer.position(0)
            GLES20.glVertexAttribPointer(positionHandle, config.coordsPerVertex, GLES20.GL_FLOAT, false, config.vertexStride, floatBuffer)
        }

        // allowedCameraTransformations limits which camera transforms go into the matrix; it
        // defaults to ALL.
        drawFrameInternal(camera, camera.getTotalMatrix(cameraMatrix, config.allowedCameraTransformations), floatBuffer)

        GLES20.glDisableVertexAttribArray(positionHandle)
    }

    protected fun applyCameraMatrix(cameraMatrix: FloatArray) {
        // Before initProgram has run, programAttributes is null and this call does nothing.
        programAttributes?.run {
            GLES20.glUniformMatrix4fv(mmvpMatrixHandle, 1, false, cameraMatrix, 0)
        }
    }

    protected fun applyOpacity(opacity: Float) {
        programAttributes?.run {
            GLES20.glUniform1f(this.opacity, opacity)
        }
    }

    protected abstract fun drawFrameInternal(camera: GLCamera, cameraMatrix: FloatArray, floatBuffer: FloatBuffer)

    protected abstract fun initAdditionalParams()

    /**
     * length counts vertices from first up to, but not including, last; for example, first 4 and
     * last 10 give 6. Since last defaults to 0, length stays negative or zero until last is set.
     */
    data class ColorChangeGroup(val glColor: GLColor, val firstVertexPosition: Int, var lastVertexPosition: Int = 0) {
        val length: Int
            get() = lastVertexPosition - firstVertexPosition
    }

    protected data class ProgramAttributes(val mmvpMatrixHandle: Int = 0, val opacity: Int = 0)

}

/**
 * Spreads priorities evenly in list order, from min (inclusive) toward max (exclusive), then calls
 * action on each program. For example, min 0, max 1 and three programs give 0, 0.333 and 0.667. An
 * empty list returns at once.
 */
fun List<GLProgram<*>>.applyPriorities(minProgramPriority: Float, maxProgramPriority: Float, action: (GLProgram<*>) -> Unit) {
    if (size == 0) return

    val priorityInterval = (maxProgramPriority - minProgramPriority) / size

    for (i in 0 until size) {
        this.getOrNull(i)?.let {
            it.priority = minProgramPriority + (i * priorityInterval)
            action(it)
        }
    }
}
