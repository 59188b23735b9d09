/*
 * Models a routing target as either an object id or fixed coordinates. Because the class is
 * sealed, a when over it can cover both cases without an else branch.
 */
package com.galrivo.android.map.modules.view.gl.controller.control

import com.galrivo.android.common.sdk.model.Coordinates

internal sealed class Destination

internal data class IdDestination(val id: String) : Destination()

internal data class CoordinatesDestination(val coordinates: Coordinates) : Destination()
