package com.galrivo.android.map.sdk.view.drawable.figures

import android.graphics.RectF
import com.galrivo.android.common.sdk.model.Coordinates

/**
 * A part of a registered texture ([textureCoords], in parts of the texture's size) drawn
 * [sizeX] by [sizeY] metres, centred on [coordinates].
 */
class DrawableIcon(
    id: String,
    val textureId: String,
    val coordinates: Coordinates,
    val sizeX: Float,
    val sizeY: Float,
    val textureCoords: RectF = RectF(0f, 0f, 1f, 1f)
) : DrawableFigure(id)
