/*
 * Declares an app layer of figures and textures, both added and removed by string id. Textures
 * come from a bitmap or a URL, one ModificationsCollection sets the transforms for the whole
 * layer, and hit tests return figure ids.
 */
package com.galrivo.android.map.sdk.view.drawable.layers

import com.galrivo.android.common.sdk.model.Coordinates
import com.galrivo.android.map.sdk.view.drawable.figures.DrawableFigure
import com.galrivo.android.map.sdk.view.drawable.textures.BitmapTexture
import com.galrivo.android.map.sdk.view.drawable.textures.RemoteTexture

/**
 * A layer of the app's own shapes, texts and icons over the map.
 */
interface MarkersLayer {
    fun add(drawableFigure: DrawableFigure)
    fun remove(id: String)
    fun registerTexture(bitmapTexture: BitmapTexture)
    fun registerTexture(remoteTexture: RemoteTexture)
    fun removeTexture(id: String)
    fun applyModifications(modificationsCollection: ModificationsCollection)
    fun setVisible(visible: Boolean)

    /**
     * Ids of the layer's figures at the coordinates.
     */
    fun getFiguresAt(coordinates: Coordinates): List<String>
}
