/*
 * Holds figures keyed by id and turns them into one FloatBuffer for drawing. Writes go into a
 * concurrent map under a one-permit semaphore and raise a dirty flag. draw asks the Generator for
 * a new buffer only while that flag is set, then hands the current buffer to the Drawer. Lookups
 * by id or by point run under the same lock.
 */
package com.galrivo.android.map.renderer.programs.buffer

import com.galrivo.android.common.extensions.lazyModifable
import com.galrivo.android.map.renderer.camera.GLCamera
import com.galrivo.android.map.renderer.figures.GLFigure
import java.nio.FloatBuffer
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.Semaphore
import java.util.concurrent.atomic.AtomicBoolean

class FiguresBuffer<FigureType: GLFigure> {

    private val isDirty = AtomicBoolean(true)
    private val figuresMap: MutableMap<String, FigureType> = ConcurrentHashMap()

    private val figuresDelegate = lazyModifable { ArrayList(figuresMap.values) }
    val figures: List<FigureType> by figuresDelegate

    private var floatBuffer: FloatBuffer? = null
    var semaphore: Semaphore = Semaphore(1)
        private set

    /**
     * Duplicate ids in the list collapse to the last figure with that id, since associateBy keeps
     * the last one.
     */
    fun setFigures(list: List<FigureType>) = use(semaphore) {
        figuresMap.clear()
        figuresMap.putAll(list.associateBy { it.id })
        onFiguresBufferDirty()
    }

    fun addFigure(figure: FigureType) {
        // Removal takes the lock by itself before the put does. The semaphore is not reentrant, so
        // calling it inside use would block forever.
        removeFigure(figure.id)
        use(semaphore) {
            figuresMap[figure.id] = figure
            onFiguresBufferDirty()
        }
    }
    
    fun removeFigure(id: String?) {
        if (id == null) return

        use(semaphore) {
            // The flag is raised only when something was actually removed, so removing an unknown
            // id forces no rebuild.
            if (figuresMap.remove(id) != null) {
                onFiguresBufferDirty()
            }
        }
    }

    private fun onFiguresBufferDirty() {
        figuresDelegate.reset()

        isDirty.set(true)
    }
    
    private fun regenerateIfNecessary(generator: Generator<in FigureType>) {
        // compareAndSet clears the flag before the rebuild, so among concurrent callers only one
        // regenerates per change. draw calls this before taking the lock itself, for the same
        // non-reentrancy reason.
        if (isDirty.compareAndSet(true, false)) {
            use(semaphore) {
                val figures = ArrayList(figuresMap.values)
                floatBuffer = generator.getNewFloatBufferFromFigures(figures)

                generator.onFiguresChanged(figures)
            }
        }
    }

    fun draw(generator: Generator<in FigureType>,
             drawer: Drawer,
             camera: GLCamera) {
        regenerateIfNecessary(generator)

        use(semaphore) {
            floatBuffer?.let {
                drawer.drawFloatBuffer(it, camera)
            }
        }
    }

    @Suppress("UNCHECKED_CAST")
    fun <T: GLFigure> getFiguresAt(x: Float, y: Float): List<T> {
        var result: List<T> = emptyList()
        use(semaphore) {
            result = figures.filterIsInstance<GLFigure>().filter { it.contains(x, y) } as List<T>
        }
        return result
    }

    @Suppress("UNCHECKED_CAST")
    fun <T: GLFigure> getFigure(id: String?): T? {
        if (id == null) return null

        var result: GLFigure? = null
        use(semaphore) {
            result = figuresMap[id] as? GLFigure
        }
        return result as T?
    }

    /**
     * Reads the map without taking the lock.
     */
    fun isEmpty(): Boolean {
        return this.figuresMap.isEmpty()
    }

    interface Generator<FigureType: GLFigure> {
        fun getNewFloatBufferFromFigures(figures: List<FigureType>): FloatBuffer

        fun onFiguresChanged(figures: List<FigureType>)
    }

    interface Drawer {
        fun drawFloatBuffer(floatBuffer: FloatBuffer, camera: GLCamera)
    }
    
    /**
     * Acts as a lock with one permit. If the thread is interrupted while waiting, the action is
     * skipped and callers keep their default result, such as an empty list or null.
     */
    private fun use(lock: Semaphore, action: () -> Unit) {
        try {
            lock.acquire()
            try {
                action()
            } finally {
                lock.release()
            }
        } catch (e: InterruptedException) {
        }
    }
}
