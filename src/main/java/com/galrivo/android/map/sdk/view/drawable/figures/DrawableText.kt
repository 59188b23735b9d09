package com.galrivo.android.map.sdk.view.drawable.figures

import com.galrivo.android.common.sdk.model.Coordinates

/**
 * A text centred on [coordinates]; the height is in metres.
 */
class DrawableText(
    id: String,
    val coordinates: Coordinates,
    val text: String,
    val height: Float,
    val color: Int
) : DrawableFigure(id)
