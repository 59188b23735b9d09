package com.galrivo.android.map.modules.view.gl.controller.control

import com.galrivo.android.common.model.Node
import com.galrivo.android.common.model.getDistance
import com.galrivo.android.common.sdk.model.Coordinates
import com.galrivo.android.common.sdk.model.GalrivoPosition
import com.galrivo.android.map.modules.view.gl.controller.GLMapViewController
import com.galrivo.android.map.sdk.view.MapView

/**
 * Allows to perform routing.
 */
class NavigationControllerImpl(
    private val controller: GLMapViewController
) : MapView.NavigationController {

    /**
     * Decides whether onPositionUpdate redraws the path; every start sets it before navigating.
     */
    private var navigationStartPointType: NavigationStartPointType = NavigationStartPointType.CUSTOM_POSITION
    /**
     * Set only by the starts from the user position and cleared by stop, so a null here means
     * nothing to replay.
     */
    private var lastDestination: Destination? = null

    /**
     * Draw path from [start] position to [destinationCoordinates] coordinates.
     */
    override fun start(start: GalrivoPosition, destinationCoordinates: Coordinates) {
        super.start(start, destinationCoordinates)
    }

    /**
     * Draw path from [start] position to given destination object id. Calculates
     * the location of label of the destination object and draws a path between
     * [start] coordinates and calculated point.
     */
    override fun start(start: GalrivoPosition, destinationObjectId: String) {
        super.start(start, destinationObjectId)

    }

    /**
     * Draw path from [startCoordinates] position to [destinationCoordinates] coordinates
     */
    override fun start(startCoordinates: Coordinates, destinationCoordinates: Coordinates) {
        navigationStartPointType = NavigationStartPointType.CUSTOM_POSITION
        navigate(controller, startCoordinates, destinationCoordinates)
    }

    /**
     * Draw path from [startCoordinates] position to given destination object id. Calculates
     * the location of label of the destination object and draws a path between
     * [startCoordinates] and calculated point.
     */
    override fun start(startCoordinates: Coordinates, destinationObjectId: String) {
        navigationStartPointType = NavigationStartPointType.CUSTOM_POSITION
        navigate(controller, startCoordinates, destinationObjectId)
    }

    /**
     * Draw path from last known position to given destination object id. Calculates
     * the location of label of the destination object and draws a path between
     * last known coordinates and calculated point.
     *
     * While path is drawn, on position update last known coordinates will be used as a start point.
     *
     * If last known position is not available, it will clear route
     */
    override fun start(destinationObjectId: String) {
        // The type and destination are stored before checking the position; with no position
        // known, stop() clears the destination again.
        navigationStartPointType = NavigationStartPointType.USER_POSITION
        lastDestination = IdDestination(destinationObjectId)

        navigateFromLastKnownPosition { coordinates ->
            navigate(controller, coordinates, destinationObjectId)
        }
    }

    /**
     * Draw path between two objects given their Ids. Calculates
     * the locations of labels of the objects and draws a path between
     * these points.
     *
     * It will clear route, if any of the object is not found.
     */
    override fun start(startObjectId: String, destinationObjectId: String) {
        navigationStartPointType = NavigationStartPointType.CUSTOM_POSITION
        navigate(controller, startObjectId, destinationObjectId)
    }

    override fun start(destinationCoordinates: Coordinates) {
        navigationStartPointType = NavigationStartPointType.USER_POSITION
        lastDestination = CoordinatesDestination(destinationCoordinates)

        navigateFromLastKnownPosition { coordinates ->
            navigate(controller, coordinates, destinationCoordinates)
        }
    }

    /**
     * With no known position the route is cleared instead of leaving an outdated path on screen.
     */
    private fun navigateFromLastKnownPosition(startAction: (Coordinates) -> Unit) {
        val lastKnownPosition = controller.lastKnownPosition
        if (lastKnownPosition != null) {
            startAction(lastKnownPosition.coordinates)
        } else {
            stop()
        }
    }

    /**
     * Stop current routing.
     */
    override fun stop() {
        // Clearing the destination makes later position updates do nothing until a new start.
        lastDestination = null
        stopNavigation(controller)
    }

    /**
     * Calculates the distance between points given in [GalrivoPosition] and [destinationCoordinates].
     *
     * Returns `null` if distance cannot be calculated
     */
    override fun getDistance(
        start: GalrivoPosition,
        destinationCoordinates: Coordinates
    ): Double? {
        return super.getDistance(start, destinationCoordinates)
    }

    /**
     * Calculates the distance between points given in [GalrivoPosition] and an object with [destinationObjectId] identifier.
     *
     * Returns `null` if distance cannot be calculated
     */
    override fun getDistance(
        start: GalrivoPosition,
        destinationObjectId: String
    ): Double? {
        return super.getDistance(start, destinationObjectId)
    }

    override fun getDistance(
        startCoordinates: Coordinates,
        destinationCoordinates: Coordinates
    ): Double? {
        return getPath(controller, startCoordinates, destinationCoordinates)?.getDistance()
    }

    override fun getDistance(
        startCoordinates: Coordinates,
        destinationObjectId: String
    ): Double? {
        return getPath(controller, startCoordinates, destinationObjectId)?.getDistance()
    }

    override fun getDistance(
        destinationObjectId: String
    ): Double? {
        // Without a known position no distance can be given, so null is returned instead of a
        // route from an assumed point.
        val lastKnownPosition = controller.lastKnownPosition ?: return null
        return getDistance(
            lastKnownPosition.coordinates,
            destinationObjectId
        )
    }

    override fun getDistance(
        destinationCoordinates: Coordinates
    ): Double? {
        val lastKnownPosition = controller.lastKnownPosition ?: return null
        return getDistance(
            lastKnownPosition.coordinates,
            destinationCoordinates
        )
    }

    /**
     * Called on position update - if navigation was started from user position, the path
     * to the last destination is calculated again from the last known position.
     */
    override fun onPositionUpdate() {
        // Only starts that use the user position are replayed; a custom start point keeps its
        // drawn path when the position changes.
        if (navigationStartPointType == NavigationStartPointType.USER_POSITION) {
            // Replaying through start() recalculates from the newest position, and clears the
            // route and destination if the position is gone.
            when (val lastDestination = lastDestination) {
                is IdDestination -> start(lastDestination.id)
                is CoordinatesDestination -> start(lastDestination.coordinates)
                null -> Unit
            }
        }
    }

    /**
     * Any failure to find a route clears the drawn paths, so an old route never stays visible for
     * a new request.
     */
    private fun navigate(
        mapController: GLMapViewController,
        start: Coordinates,
        destination: Coordinates
    ) {
        val polyline = getPath(mapController, start, destination)
        if (polyline != null) {
            mapController.layers.navigationPathsLayer.renderPath(polyline)
        } else {
            stopNavigation(mapController)
        }
    }

    private fun navigate(
        mapController: GLMapViewController,
        startObjectId: String,
        destinationObjectId: String
    ) {
        val currentMapData = mapController.currentMapData

        // Either object missing from the current map clears the route and returns without drawing.
        val startObject = currentMapData?.osm?.objects?.find { it.properties?.indoorObjectId == startObjectId } ?: run {
            stopNavigation(mapController)
            return
        }

        val destinationObject = mapController.currentMapData?.osm?.objects?.find { it.properties?.indoorObjectId == destinationObjectId } ?: run {
            stopNavigation(mapController)
            return
        }

        // Objects are routed between their label positions, not their outlines.
        navigate(mapController, startObject.labelPosition, destinationObject.labelPosition)
    }

    private fun navigate(
        mapController: GLMapViewController,
        start: Coordinates,
        destinationObjectId: String
    ) {
        val destinationObject = mapController.currentMapData?.osm?.objects?.find { it.properties?.indoorObjectId == destinationObjectId } ?: run {
            stopNavigation(mapController)
            return
        }

        navigate(mapController, start, destinationObject.labelPosition)
    }

    private fun getPath(
        mapController: GLMapViewController,
        start: Coordinates,
        destinationObjectId: String
    ): List<Node>? {
        // Returns null when there is no map data or no object with this id, matching the null
        // result of getDistance.
        val destinationObject = mapController.currentMapData?.osm?.objects
            ?.firstOrNull { it.properties?.indoorObjectId == destinationObjectId }
            ?: return null

        return getPath(mapController, start, destinationObject.labelPosition)
    }

    private fun getPath(
        mapController: GLMapViewController,
        start: Coordinates,
        destination: Coordinates
    ): List<Node>? {
        val currentMapData = mapController.currentMapData
        // Routing needs path data on the current map; without it there is no route.
        if (currentMapData?.paths != null) {
            // Both ends are snapped to their nearest routing nodes, so the route runs between
            // those nodes, not the exact points given.
            val startNearestNode = mapController.routing.getNearestNode(start)
            val endNearestNode = mapController.routing.getNearestNode(destination)

            // If either end has no nearest node, null is returned and the caller clears the route.
            return if (startNearestNode != null && endNearestNode != null) {
                mapController.routing.pathTo(
                    startNearestNode,
                    endNearestNode
                )
            } else {
                null
            }
        } else {
            return null
        }
    }

    private fun stopNavigation(mapController: GLMapViewController) {
        mapController.layers.navigationPathsLayer.clearPaths()
    }
}
