package com.galrivo.android.common.model.map.elements.lines

import com.galrivo.android.common.model.BoundingBox
import com.galrivo.android.common.model.map.elements.IndoorPointsCollection
import com.galrivo.android.common.model.map.elements.Properties
import com.galrivo.android.common.sdk.model.Coordinates

/**
 * An open line on the map.
 */
class Path(
    properties: Properties?,
    drawPosition: Coordinates,
    points: List<Coordinates>,
    bounds: BoundingBox?
) : IndoorPointsCollection(properties, drawPosition, points, bounds)
