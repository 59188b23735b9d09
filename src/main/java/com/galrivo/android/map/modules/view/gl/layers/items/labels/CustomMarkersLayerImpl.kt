/*
 * Turns drawable figures into GL figures held by four fixed programs (polygon fills, polygon
 * outlines, lines, labels) plus one icon program per registered texture id. forEachProgram is the
 * single route through which visibility, removal, modifications, hit testing, destruction and the
 * programs list reach all of them. Built modifications and the visible flag are stored, so
 * programs set up later by onInit or registerTexture get the same state. An icon is only drawn if
 * its texture id was registered before add is called.
 */
package com.galrivo.android.map.modules.view.gl.layers.items.labels

import android.content.Context
import android.graphics.Color
import android.graphics.PointF
import com.galrivo.android.common.CommonFactory
import com.galrivo.android.common.sdk.model.Coordinates
import com.galrivo.android.map.modules.view.gl.controller.GLMapViewController
import com.galrivo.android.map.modules.view.gl.layers.items.Layer
import com.galrivo.android.map.modules.view.gl.program.GLIconRemoteProgram
import com.galrivo.android.map.renderer.figures.GLFigure
import com.galrivo.android.map.renderer.figures.GLLine
import com.galrivo.android.map.renderer.figures.GLPolygon
import com.galrivo.android.map.renderer.figures.icon.GLIcon
import com.galrivo.android.map.renderer.figures.icon.GLText
import com.galrivo.android.map.renderer.programs.GLLineProgramModifable
import com.galrivo.android.map.renderer.programs.GLPolygonProgramModifable
import com.galrivo.android.map.renderer.programs.GLProgram
import com.galrivo.android.map.renderer.programs.GLProgramModifable
import com.galrivo.android.map.renderer.programs.modifiers.TransformationModifier
import com.galrivo.android.map.renderer.programs.texture.GLIconProgram
import com.galrivo.android.map.renderer.programs.texture.GLTextProgram
import com.galrivo.android.map.sdk.view.drawable.figures.DrawableCircle
import com.galrivo.android.map.sdk.view.drawable.figures.DrawableFigure
import com.galrivo.android.map.sdk.view.drawable.figures.DrawableIcon
import com.galrivo.android.map.sdk.view.drawable.figures.DrawableLine
import com.galrivo.android.map.sdk.view.drawable.figures.DrawablePolygon
import com.galrivo.android.map.sdk.view.drawable.figures.DrawableText
import com.galrivo.android.map.sdk.view.drawable.layers.MarkersLayer
import com.galrivo.android.map.sdk.view.drawable.layers.ModificationsCollection
import com.galrivo.android.map.sdk.view.drawable.textures.BitmapTexture
import com.galrivo.android.map.sdk.view.drawable.textures.RemoteTexture
import com.galrivo.android.map.surface.GLRendererSurfaceView
import com.galrivo.android.map.utils.coordinates.CoordinatesTranslator
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.NoWhenBranchMatchedException

class CustomMarkersLayerImpl internal constructor(val mapViewController: GLMapViewController) : Layer(), MarkersLayer {

    private val context: Context = CommonFactory.getInstance().context

    /**
     * The flag is remembered so onInit can replay a visibility set before initialisation.
     */
    private val visible: AtomicBoolean = AtomicBoolean(true)

    /**
     * This is null until applyModifications runs. The stored list is then given to programs set up
     * later, in initPrograms and registerTexture.
     */
    private var modifiersList: List<TransformationModifier<in TransformationModifier.TransformableFigure>>? = null

    /**
     * onInit sets this value, and registerTexture gives it to each new icon program, so textures
     * registered before onInit get 0. Programs that already exist are not updated when it changes.
     */
    internal var maxProgramPriority = 0f

    private val polygonsProgram: GLPolygonProgramModifable<GLPolygon> = GLPolygonProgramModifable(mapViewController)
    private val polygonsOutlinesProgram: GLLineProgramModifable = GLLineProgramModifable(mapViewController)
    private val labelsProgram: GLTextProgram<GLText> = GLTextProgram(mapViewController)
    private val linesProgram: GLLineProgramModifable = GLLineProgramModifable(mapViewController)
    /**
     * Entries are keyed by the texture id that DrawableIcon.textureId refers to. Each value owns
     * its icon program and knows how to reload that program's texture.
     */
    private val iconPrograms: ConcurrentHashMap<String, LoadableTexture> = ConcurrentHashMap()

    /**
     * A new list is built on every call, in forEachProgram order.
     */
    override val programs: List<GLProgram<*>>
        get() {
            val list = arrayListOf<GLProgram<*>>()

            forEachProgram { program ->
                list.add(program)
            }

            return list
        }

    override fun onInit(minProgramPriority: Float, maxProgramPriority: Float) {
        maxProgramPriority.also { this.maxProgramPriority = it }

        initPrograms()
        // Reapplies the stored flag to all programs, including icon programs registered earlier.
        setVisible(visible.get())
    }

    private fun initPrograms() {
        // Without stored modifications nothing is set, and the programs keep their own.
        modifiersList?.let { modifiersList ->
            forEachProgram { program ->
                program.setModifiers(modifiersList)
            }
        }
    }

    /**
     * Reloads the label sprite texture, then calls each icon entry's own loadTexture.
     */
    override fun onLoadTextures(surfaceView: GLRendererSurfaceView) {
        labelsProgram.loadTextSpritesTexture()
        iconPrograms.values.forEach { it.loadTexture() }
    }

    override fun add(drawableFigure: DrawableFigure) {
        val coordinatesTranslator: CoordinatesTranslator = mapViewController.coordinatesTranslator

        // Any figure type other than these five throws NoWhenBranchMatchedException.
        when (drawableFigure) {
            is DrawableCircle -> addCircle(drawableFigure, coordinatesTranslator)
            is DrawableIcon -> addIcon(drawableFigure, coordinatesTranslator)
            is DrawableLine -> addLine(drawableFigure, coordinatesTranslator)
            is DrawablePolygon -> addPolygon(drawableFigure, coordinatesTranslator)
            is DrawableText -> addText(drawableFigure, coordinatesTranslator)
            else -> throw NoWhenBranchMatchedException()
        }
    }

    private fun addIcon(drawableFigure: DrawableIcon, coordinatesTranslator: CoordinatesTranslator) {
        // An unregistered textureId makes the safe-call chain stop, so the icon is silently
        // dropped.
        iconPrograms[drawableFigure.textureId]?.program?.addFigure(GLIcon(coordinatesTranslator, drawableFigure))
    }

    private fun addText(drawableFigure: DrawableText, coordinatesTranslator: CoordinatesTranslator) {
        labelsProgram.addFigure(GLText(coordinatesTranslator, drawableFigure))
    }

    private fun addPolygon(drawableFigure: DrawablePolygon, coordinatesTranslator: CoordinatesTranslator) {
        // A fully transparent fill is skipped. For example, a colour with alpha 0 adds no fill,
        // but the outline below may still be drawn.
        if (Color.alpha(drawableFigure.color) != 0) {
            polygonsProgram.addFigure(GLPolygon(coordinatesTranslator, drawableFigure))
        }

        // An outline needs both a non-transparent colour and a positive width. A width of 0 draws
        // nothing.
        if (Color.alpha(drawableFigure.outlineColor) != 0 && drawableFigure.outlineWidth > 0) {
            polygonsOutlinesProgram.addFigure(GLLine(coordinatesTranslator, drawableFigure))
        }
    }

    private fun addLine(drawableFigure: DrawableLine, coordinatesTranslator: CoordinatesTranslator) {
        linesProgram.addFigure(GLLine(coordinatesTranslator, drawableFigure))
    }

    private fun addCircle(drawableFigure: DrawableCircle, coordinatesTranslator: CoordinatesTranslator) {
        // The circle polygon is built once and is also the source of the outline line, even when
        // the fill is not added.
        val circle = GLPolygon(coordinatesTranslator, drawableFigure)

        // Alpha ranges from 0 to 255, so > 0 matches the != 0 test used for polygons.
        if (Color.alpha(drawableFigure.color) > 0) {
            polygonsProgram.addFigure(circle)
        }
        if (Color.alpha(drawableFigure.outlineColor) > 0 && drawableFigure.outlineWidth > 0) {
            polygonsOutlinesProgram.addFigure(GLLine(
                circle,
                drawableFigure.outlineColor,
                drawableFigure.outlineWidth
            ))
        }
    }

    /**
     * The id is removed from every program, since the caller does not say which program holds it.
     */
    override fun remove(id: String) {
        forEachProgram { program ->
            program.removeFigure(id)
        }
    }

    /**
     * The new program gets the maximum priority and the current modifiers before it joins the
     * renderer.
     */
    override fun registerTexture(bitmapTexture: BitmapTexture) {
        val program = GLIconProgram(mapViewController)
        program.priority = maxProgramPriority
        modifiersList?.let { modifiersList ->
            program.setModifiers(modifiersList)
        }
        // Registering an id that already exists replaces the map entry, and the older program
        // is taken off the renderer and destroyed.
        iconPrograms.put(bitmapTexture.id, ProgramWithBitmapTexture(program, bitmapTexture))?.program?.let { oldProgram ->
            mapViewController.renderer.removeLayer(oldProgram)
            oldProgram.onDestroy()
        }

        mapViewController.renderer.addLayers(program)
        // The upload is queued through the surface view rather than done on the caller's thread.
        // The bitmap is recycled right after setTexture returns.
        mapViewController.surfaceView.queueEvent {
            val newBitmap = bitmapTexture.newBitmap
            program.setTexture(newBitmap)
            newBitmap.recycle()
        }
    }

    override fun registerTexture(remoteTexture: RemoteTexture) {
        val program = GLIconRemoteProgram(mapViewController, context, remoteTexture.url)
        program.priority = maxProgramPriority
        modifiersList?.let { modifiersList ->
            program.setModifiers(modifiersList)
        }
        // Like the bitmap variant, replacing an existing id removes the older program from the
        // renderer and destroys it.
        iconPrograms.put(remoteTexture.id, ProgramWithRemoteTexure(program))?.program?.let { oldProgram ->
            mapViewController.renderer.removeLayer(oldProgram)
            oldProgram.onDestroy()
        }
        mapViewController.renderer.addLayers(program)
        mapViewController.surfaceView.queueEvent {
            program.loadRemoteTexture()
        }
    }

    override fun removeTexture(id: String) {
        // An unknown id is a no-op.
        if (iconPrograms[id] != null) {
            val texture = iconPrograms[id]
            val program = texture?.program
            mapViewController.renderer.removeLayer(program)
            program?.onDestroy()
            iconPrograms.remove(id)
        }
    }

    override fun applyModifications(modificationsCollection: ModificationsCollection) {
        // The built list is stored first, so programs created later receive the same modifiers
        // through setModifiers.
        modificationsCollection.build().also { modifiersList = it }

        // Existing programs are updated directly by the collection.
        forEachProgram { program ->
            modificationsCollection.apply(program)
        }
    }

    /**
     * Destroys every program and forgets the icon entries. The four fixed programs stay as fields.
     */
    override fun onDestroy(surfaceView: GLRendererSurfaceView) {
        forEachProgram { program ->
            program.onDestroy()
        }
        iconPrograms.clear()
    }

    /**
     * The flag is stored first so a later onInit can replay it.
     */
    override fun setVisible(visible: Boolean) {
        this.visible.set(visible)
        forEachProgram { program ->
            program.setVisible(visible)
        }
    }

    override fun getFiguresAt(coordinates: Coordinates): List<String> {
        // Hit testing runs in world coordinates. Figures with a null id are skipped, and ids are
        // collected without de-duplication.
        val worldPoint: PointF = mapViewController.coordinatesTranslator.coordinatesToWorld(coordinates)
        val figuresIds = arrayListOf<String>()

        forEachProgram { program ->
            program.getFiguresAt<GLFigure>(worldPoint.x, worldPoint.y).forEach { figure ->
                figure.id?.let { figureId -> figuresIds.add(figureId) }
            }
        }

        return figuresIds
    }

    /**
     * Fixed programs are visited in this order: polygons, outlines, lines, labels. Icon programs
     * follow in map iteration order.
     */
    private fun forEachProgram(action: (GLProgramModifable<out TransformationModifier.TransformableFigure>) -> Unit) {
        action.invoke(polygonsProgram)
        action.invoke(polygonsOutlinesProgram)
        action.invoke(linesProgram)
        action.invoke(labelsProgram)
        // The ConcurrentHashMap values view is weakly consistent, so concurrent registration does
        // not throw during iteration.
        iconPrograms.values.forEach { action.invoke(it.program) }
    }
}
