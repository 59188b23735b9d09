/*
 * Keeps the constructor arguments under the property names the other figures use (coordinates,
 * color, outlineWidth); the list is held by reference, so later changes to it show through.
 */
package com.galrivo.android.map.sdk.view.drawable.figures

import com.galrivo.android.common.sdk.model.Coordinates

/**
 * A closed shape through [pointsCoordinates]; the outline width is in metres, and a transparent
 * color leaves the fill or outline out.
 */
class DrawablePolygon(
    id: String,
    pointsCoordinates: List<Coordinates>,
    backgroundColor: Int,
    val outlineColor: Int,
    outlineWidthInMeters: Float
) : DrawableFigure(id) {
    val coordinates: List<Coordinates> = pointsCoordinates
    val color: Int = backgroundColor
    val outlineWidth: Float = outlineWidthInMeters
}
