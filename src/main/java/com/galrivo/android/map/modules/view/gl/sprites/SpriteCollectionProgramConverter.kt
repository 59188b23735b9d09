/*
 * Groups indoor objects' icons by the remote sprite sheet that contains their image, then turns
 * each group into one GLIconRemoteProgram. The constructor builds a RemoteSpriteCollection per
 * sheet URL, maps every arrangement uuid to it, and registers each sprite rect. put is then called
 * once per object, and getNewProgramsForIcons builds programs from the accumulated icons. Those
 * programs get figures and a NoRotationModifier but no texture yet, so loadRemoteTexture still has
 * to be called on each.
 */
package com.galrivo.android.map.modules.view.gl.sprites

import android.content.Context

import com.galrivo.android.common.model.icons.sprites.SpriteSheet
import com.galrivo.android.common.model.map.elements.IndoorObject
import com.galrivo.android.map.modules.view.gl.controller.GLMapViewController
import com.galrivo.android.map.modules.view.gl.program.GLIconRemoteProgram
import com.galrivo.android.map.renderer.figures.icon.GLIcon
import com.galrivo.android.map.renderer.programs.modifiers.NoRotationModifier
import com.galrivo.android.map.renderer.sprite.items.SpriteRelative

/**
 * Converter from [SpriteSheet] list to Programs for each sprite sheet.
 *
 * @param spriteSheets list of received collections
 */
class SpriteCollectionProgramConverter(val mapViewController: GLMapViewController, spriteSheets: List<SpriteSheet>) {

    private val mapViewConfig
        get() = mapViewController.mapViewConfig

    /**
     * Maps image uuid to its sheet's collection. If the same uuid appears in several sheets, the
     * last sheet processed wins.
     */
    private val idCollectionMap = HashMap<String, RemoteSpriteCollection>()
    /**
     * Keyed by sheet URL, so all icons drawn from one texture end up in the same program.
     */
    private val urlGlIconsMap = HashMap<String, MutableList<GLIcon>>()

    private val spriteCollections = ArrayList<RemoteSpriteCollection>(spriteSheets.size)

    init {
        spriteSheets.forEach { spriteSheet ->
            RemoteSpriteCollection(spriteSheet.url).also { remoteSpriteCollection ->
                spriteSheet.arrangement.forEach { arrangement ->
                    spriteCollections.add(remoteSpriteCollection)
                    idCollectionMap[arrangement.uuid] = remoteSpriteCollection
                    remoteSpriteCollection.putSprite(SpriteRelative(arrangement.uuid, arrangement.rect))
                }
            }
        }
    }

    /**
     * Add IndoorObject to be inserted into GLProgram in the future.
     *
     * @param indoorObject object to be inserted
     */
    fun put(indoorObject: IndoorObject) {
        // A null image id, or one not present in any sheet, finds no collection, and the object is
        // skipped without error.
        val indoorObjectImageId = indoorObject.properties?.indoorObjectImageId
        val remoteSpriteCollection = idCollectionMap[indoorObjectImageId]
        if (remoteSpriteCollection != null && indoorObject.canDrawImage) {
            // A null sprite also skips the object. Only the collection's scaled rect is used for
            // the icon.
            val spriteAbsolute = remoteSpriteCollection.getSprite(indoorObjectImageId)
            if (spriteAbsolute != null) {
                // Icons are square: width and height both come from iconSize. Their position is
                // the object's labelPosition translated into world coordinates.
                urlGlIconsMap.getOrPut(remoteSpriteCollection.bitmapUrl) { ArrayList() }.add(
                        GLIcon(
                                indoorObject.id,
                                mapViewConfig.iconSize, mapViewConfig.iconSize,
                                spriteAbsolute.rectScaled,
                                mapViewController.coordinatesTranslator.coordinatesToWorld(indoorObject.labelPosition)
                        )
                )
            }
        }
    }

    /**
     * Create programs to draw icons.
     *
     * @param mapViewController main map view controller
     * @param context of current Activity, for remote texture loading
     * @return list of programs to handle icons
     */
    fun getNewProgramsForIcons(mapViewController: GLMapViewController, context: Context): List<GLIconRemoteProgram> {
        // Creates new program instances on every call, one per distinct sheet URL, in HashMap
        // iteration order. An empty map yields an empty list.
        return ArrayList<GLIconRemoteProgram>(urlGlIconsMap.size).also { iconRemoteProgramArrayList ->
            urlGlIconsMap.forEach { (key, value) ->
                GLIconRemoteProgram(mapViewController, context, key).also { glIconRemoteProgram ->
                    glIconRemoteProgram.addModifier(NoRotationModifier())
                    glIconRemoteProgram.setFigures(value)
                    iconRemoteProgramArrayList.add(glIconRemoteProgram)
                }
            }
        }
    }
}
