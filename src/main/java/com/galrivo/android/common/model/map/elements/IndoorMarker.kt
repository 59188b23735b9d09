/*
 * Point object whose only point, draw position and hit target are the same position.
 */
package com.galrivo.android.common.model.map.elements

import com.galrivo.android.common.model.BoundingBox
import com.galrivo.android.common.sdk.model.Coordinates

/**
 * A single point on the map; it contains only its own position.
 */
class IndoorMarker(
    properties: Properties?,
    bounds: BoundingBox?,
    drawPosition: Coordinates
) : IndoorObject(properties, drawPosition, bounds, listOf(drawPosition)) {

    /**
     * A hit needs equality with drawPosition under Coordinates' equals; being near it is not
     * enough.
     */
    override fun contains(coordinates: Coordinates) = coordinates == drawPosition
}
