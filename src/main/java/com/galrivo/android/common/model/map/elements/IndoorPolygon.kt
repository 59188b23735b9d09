/*
 * Closed shape drawn from a given position; the short constructor draws from its first point.
 */
package com.galrivo.android.common.model.map.elements

import com.galrivo.android.common.model.BoundingBox
import com.galrivo.android.common.sdk.model.Coordinates

/**
 * A closed shape on the map, such as a room or the building outline.
 */
class IndoorPolygon(
    properties: Properties?,
    drawPosition: Coordinates,
    points: List<Coordinates>,
    bounds: BoundingBox?
) : IndoorPointsCollection(properties, drawPosition, points, bounds) {

    /**
     * first() throws NoSuchElementException on an empty list, so at least one point is needed.
     */
    constructor(coordinatesList: List<Coordinates>) : this(null, coordinatesList.first(), coordinatesList, null)
}
