/*
 * Keeps the list of remote-texture icon programs built from map data. Each renderIcons call first
 * removes and destroys the previous programs. It then feeds every indoor object of the map's osm
 * data into the converter and takes the new programs it returns. Each new program gets a metric
 * lock-scale modifier and the priority stored by onInit, is added to the renderer, and then has
 * its remote texture loaded.
 */
package com.galrivo.android.map.modules.view.gl.layers.items.icons

import com.galrivo.android.common.model.map.MapData
import com.galrivo.android.common.model.map.elements.IndoorObject
import com.galrivo.android.map.modules.view.gl.controller.GLMapViewController
import com.galrivo.android.map.modules.view.gl.program.GLIconRemoteProgram
import com.galrivo.android.map.modules.view.gl.sprites.SpriteCollectionProgramConverter
import com.galrivo.android.map.renderer.programs.modifiers.LockScaleModifier
import com.galrivo.android.map.sdk.view.camera.ScaleFactorType
import com.galrivo.android.map.surface.GLRendererSurfaceView
import java.util.concurrent.CopyOnWriteArrayList

internal class IconsLayerImpl(
    val mapViewController: GLMapViewController
) : IconsLayer() {

    /**
     * This is the lower bound passed to onInit, and every program created by renderIcons is given
     * it. It stays 0 until onInit has run.
     */
    private var minProgramPriority: Float = 0f

    /**
     * The list is copy-on-write, so the forEach loops in clear and onLoadTextures iterate a
     * snapshot and do not throw if another thread adds programs meanwhile.
     */
    private val iconPrograms: CopyOnWriteArrayList<GLIconRemoteProgram> = CopyOnWriteArrayList()

    /**
     * This returns the live list itself, not a copy.
     */
    override val programs: List<GLIconRemoteProgram>
        get() = iconPrograms

    override fun onInit(minProgramPriority: Float, maxProgramPriority: Float) {
        this.minProgramPriority = minProgramPriority
    }

    override fun onLoadTextures(surfaceView: GLRendererSurfaceView) {
        iconPrograms.forEach { it.loadRemoteTexture() }
    }

    /**
     * Each program leaves the renderer before it is destroyed, and the list is emptied only after
     * the loop.
     */
    private fun clear(surfaceView: GLRendererSurfaceView) {
        val renderer = surfaceView.renderer
        iconPrograms.forEach {
            renderer.removeLayer(it)
            it.onDestroy()
        }
        iconPrograms.clear()
    }

    /**
     * Removes the programs from the renderer, destroys them and empties the list.
     */
    override fun onDestroy(surfaceView: GLRendererSurfaceView) {
        clear(surfaceView)
    }

    override fun renderIcons(
        surfaceView: GLRendererSurfaceView,
        spriteCollectionsProgramConverter: SpriteCollectionProgramConverter,
        mapData: MapData
    ) {
        // clear runs before the osm null check, so MapData without osm still removes the old icons
        // and leaves the layer empty.
        clear(surfaceView)

        val osm = mapData.osm ?: return
        val mapViewController = this.mapViewController

        // If objects is null, nothing is fed in, but the converter is still asked for new
        // programs.
        osm.objects?.forEach { indoorObject: IndoorObject ->
            spriteCollectionsProgramConverter.put(indoorObject)
        }

        val newIcons = spriteCollectionsProgramConverter.getNewProgramsForIcons(
            mapViewController,
            surfaceView.viewContext
        )
        newIcons.forEach {
            it.addModifier(LockScaleModifier(0.01f, 0.05f, ScaleFactorType.METRIC))
                .priority = minProgramPriority
            iconPrograms.add(it)
        }

        // The programs join the renderer first. onLoadTextures then loads textures for every
        // program in the list, which after clear holds only these.
        surfaceView.renderer.addLayers(newIcons)
        onLoadTextures(surfaceView)
    }
}
