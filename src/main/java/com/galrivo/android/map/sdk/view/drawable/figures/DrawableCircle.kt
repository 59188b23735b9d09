package com.galrivo.android.map.sdk.view.drawable.figures

import com.galrivo.android.common.sdk.model.Coordinates

/**
 * A circle around [coordinates]; radius and outline width are in metres, and a transparent
 * color leaves the fill or outline out.
 */
class DrawableCircle(
    id: String,
    val coordinates: Coordinates,
    val radius: Float,
    val color: Int,
    val outlineColor: Int = 0,
    val outlineWidth: Float = 0f
) : DrawableFigure(id)
