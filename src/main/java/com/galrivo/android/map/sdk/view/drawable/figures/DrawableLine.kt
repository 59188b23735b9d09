package com.galrivo.android.map.sdk.view.drawable.figures

import com.galrivo.android.common.sdk.model.Coordinates

/**
 * A line through [coordinates]; the width is in metres.
 */
class DrawableLine(
    id: String,
    val coordinates: List<Coordinates>,
    val width: Float,
    val color: Int
) : DrawableFigure(id)
