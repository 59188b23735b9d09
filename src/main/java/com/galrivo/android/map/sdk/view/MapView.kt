package com.galrivo.android.map.sdk.view

import android.graphics.Bitmap
import android.graphics.PointF

import com.galrivo.android.common.sdk.listeners.generic.Action0
import com.galrivo.android.common.sdk.listeners.generic.Action1
import com.galrivo.android.common.sdk.model.Coordinates
import com.galrivo.android.common.sdk.model.GalrivoMap
import com.galrivo.android.common.sdk.model.GalrivoPosition
import com.galrivo.android.map.sdk.listeners.OnObjectSelectedListener
import com.galrivo.android.map.sdk.view.camera.ScaleFactorType
import com.galrivo.android.map.sdk.view.drawable.layers.MarkersLayer

/**
 * Developers API for control map view.
 */
interface MapView : MapViewControlProvider {

    /**
     * Hold controller for Touch gestures.
     */
    interface TouchController {
        /**
         * Enable or disable moving of map.
         */
        var movementEnabled: Boolean

        /**
         * Enable or disable zooming gestures.
         */
        var zoomEnabled: Boolean

        /**
         * Set map rotations gestures enabled or disabled.
         */
        var rotationEnabled: Boolean

        /**
         * Set listener to receive notification about user touch on map view.
         */
        var onClickListener: Action1<Coordinates>?

        /**
         * Set listener to receive notification about user onRotate event.
         */
        var onRotateListener: Action0?

        /**
         * Set listener to receive notification about user onZoom event.
         */
        var onZoomListener: Action0?

        /**
         * Set listener to receive notification about user onMove event.
         */
        var onMoveListener: Action0?
    }

    /**
     * Handle selection of objects and provide information about currently selected one.
     */
    interface SelectionController {
        /**
         * Set listener to receive notification about user click on objects or empty space on map view.
         *
         * When clicked on unselected object then ObjectData.SelectionState.SELECTED status is sent.
         * When objects which is already selected is clicked, then ObjectData.SelectionState.DESELECTED
         * is sent and object is deselected.
         *
         * When clicked on outside of any object, but some object was already selected,
         * then ObjectData.SelectionState.DESELECTED is sent and object is deselected.
         *
         * When clicked on outside of any object and no object was selected,
         * then ObjectData.SelectionState.NONE is sent and no object is selected.
         */
        var onObjectSelectedListener: OnObjectSelectedListener?

        /**
         * Select object via specified object identifier.
         * Identifier of objects can be acquire only from map editor software.
         */
        fun selectObject(id: String, callListener: Boolean = false)

        /**
         * Select object via specified object identifier without calling the listener.
         */
        fun selectObject(id: String) {
            // Passes false explicitly, so a caller using only an id never triggers
            // onObjectSelectedListener. A call with a single argument resolves to this overload,
            // not to the default-parameter one.
            selectObject(id, false)
        }

        /**
         * Select object via position given as latitude and longitude.
         *
         * This methods finds related object on given position.
         */
        fun selectObjectAt(latitude: Double, longitude: Double, callListener: Boolean = false)

        /**
         * Select object via position given as latitude and longitude without calling the listener.
         */
        fun selectObjectAt(latitude: Double, longitude: Double) {
            // Delegates with callListener false, so selecting by latitude and longitude alone
            // stays silent toward onObjectSelectedListener.
            selectObjectAt(latitude, longitude, false)
        }

        /**
         * Select object via position in GPS coordinates representation.
         */
        fun selectObjectAt(coordinates: Coordinates, callListener: Boolean = false) {
            // Unpacks Coordinates into latitude and longitude and forwards callListener unchanged.
            // Implementations only need to provide the Double-based variant.
            selectObjectAt(coordinates.latitude, coordinates.longitude, callListener)
        }

        /**
         * Select object via position in GPS coordinates representation without calling the listener.
         */
        fun selectObjectAt(coordinates: Coordinates) {
            // Same as the variant above but fixes callListener to false. Object lookup by position
            // still goes through the single Double-based implementation.
            selectObjectAt(coordinates.latitude, coordinates.longitude, false)
        }

        /**
         * Unselect currently selected object.
         */
        fun deselect()
    }

    /**
     * Provide navigation and calculation of distance between GPS points and objects on map.
     */
    interface NavigationController {

        /**
         * Start navigation between two GPS point coordinates.
         */
        fun start(startCoordinates: Coordinates, destinationCoordinates: Coordinates)

        /**
         * Start navigation between two static objects on map.
         */
        fun start(startObjectId: String, destinationObjectId: String)

        /**
         * Start navigation between specified GPS point coordinates and static object.
         */
        fun start(startCoordinates: Coordinates, destinationObjectId: String)

        /**
         * Start navigation between given position and GPS point coordinates.
         */
        fun start(start: GalrivoPosition, destinationCoordinates: Coordinates) {
            // Only the coordinates of the position are used. Any other data carried by
            // GalrivoPosition is ignored for the navigation start point.
            this.start(start.coordinates, destinationCoordinates)
        }

        /**
         * Start navigation between given position and static object.
         */
        fun start(start: GalrivoPosition, destinationObjectId: String) {
            // Reduces the position to its coordinates and reuses the coordinates-to-object start.
            // Routing logic therefore lives only in the abstract overloads.
            this.start(start.coordinates, destinationObjectId)
        }

        /**
         * Start navigation between last known user position and GPS/Building coordinates.
         * This can be used, when application uses internal navigation and avoid of use any
         * data from positioning provider.
         */
        fun start(destinationCoordinates: Coordinates)

        /**
         * Start navigation between last known user position and static object on building map.
         */
        fun start(destinationObjectId: String)

        /**
         * Calculate distance between specified start GPS point coordinates and destination position
         * coordinates.
         */
        fun getDistance(startCoordinates: Coordinates, destinationCoordinates: Coordinates): Double?

        /**
         * Calculate distance to specified destination position coordinates.
         */
        fun getDistance(destinationCoordinates: Coordinates): Double?

        /**
         * Calculate distance between specified start point coordinates in current building and static object.
         */
        fun getDistance(startCoordinates: Coordinates, destinationObjectId: String): Double?

        /**
         * Calculate distance between given position and destination point coordinates.
         */
        fun getDistance(start: GalrivoPosition, destinationCoordinates: Coordinates): Double? {
            // Forwards only start.coordinates. The result is whatever the coordinates-based
            // overload returns, including null when it cannot compute a distance.
            return this.getDistance(start.coordinates, destinationCoordinates)
        }

        /**
         * Calculate distance between given position and static object.
         */
        fun getDistance(start: GalrivoPosition, destinationObjectId: String): Double? {
            // Delegates to the coordinates-to-object distance. A null result from that overload is
            // passed through unchanged.
            return this.getDistance(start.coordinates, destinationObjectId)
        }

        /**
         * Calculate distance to specified static object on current building.
         */
        fun getDistance(destinationObjectId: String): Double?

        /**
         * Stop navigation. Active navigation layers from map are disposed.
         */
        fun stop()

        /**
         * Perform navigation state update on position change event.
         * When processed and position is inside building, then that position is used as navigation
         * start point coordinates.
         */
        fun onPositionUpdate()
    }

    /**
     * Provide setting of current device position and heading.
     */
    interface PositionController {

        /**
         * Set current device/user position on the map.
         */
        fun setPosition(position: GalrivoPosition, autoLoadOnMapChange: Boolean)

        /**
         * Set current device/user heading on the map.
         */
        fun setHeading(angle: Float)

        /**
         * Set current device/user position data.
         * This method should be called on every position update from positioning provider.
         */
        fun setPosition(
            buildingUuid: String,
            mapUuid: String,
            latitude: Double,
            longitude: Double,
            autoLoadOnMapChange: Boolean
        )

        /**
         * Set current device/user position data.
         * This method should be called on every position update from positioning provider.
         */
        fun setPosition(
            buildingUuid: String,
            mapUuid: String,
            coordinates: Coordinates,
            autoLoadOnMapChange: Boolean
        ) {
            // Splits coordinates into latitude and longitude so every position update ends in the
            // single abstract setPosition. autoLoadOnMapChange is passed as given.
            setPosition(
                buildingUuid,
                mapUuid,
                coordinates.latitude,
                coordinates.longitude,
                autoLoadOnMapChange
            )
        }

        /**
         * Remove position from map.
         */
        fun clearPosition()
    }

    /**
     * Camera position and rotation control class.
     */
    interface CameraController {

        /**
         * Map rotation.
         *
         * 0F rotation represent default rotation.
         * Changing of this value animates rotation of map view and have no effect when map rotation
         * is disabled or auto rotate option is enabled.
         */
        var rotation: Float

        /**
         * Former name of [rotation].
         */
        var mapRotation: Float
            /**
             * The getter just reads rotation, so both names always report the same value.
             */
            @Deprecated(
                level = DeprecationLevel.WARNING,
                message = "Renamed with getRotation()",
                replaceWith = ReplaceWith("getRotation()")
            )
            get() = rotation
            /**
             * Writing here assigns rotation. Any animation or disabled-rotation behaviour of
             * rotation applies equally through this name.
             */
            @Deprecated(
                level = DeprecationLevel.WARNING,
                message = "Renamed with setRotation()",
                replaceWith = ReplaceWith("setRotation()")
            )
            set(angle) {
                // Goes through the rotation setter rather than storing a separate field, so the
                // two properties can never diverge.
                rotation = angle
            }

        /**
         * Current center of screen map camera position (GPS coordinates).
         */
        var position: Coordinates


        /**
         * Set camera scale.
         * Scale is zero based ratio when 0 -> max zoom out and 1 -> max zoom in.
         * When map is bigger than view size, then that bottom constraint.
         */
        fun setScale(scale: Float, scaleFactorType: ScaleFactorType)


        /**
         * Get camera previously set scale.
         * Scale is zero based ratio when 0 -> max zoom out and 1 -> max zoom in.
         * When map is bigger than view size, then that bottom constraint.
         */
        fun getScale(scaleFactorType: ScaleFactorType): Float

        /**
         * Set maximum possible map scale.
         */
        fun setMaxScale(scale: Float)
    }

    /**
     * Markers controller. Markers can be attached to map.
     */
    interface MarkerController {
        /**
         * Add new empty markers layer to map view.
         */
        fun addLayer(): MarkersLayer

        /**
         * Add new empty markers layer with drawing priority to map view.
         */
        fun addLayer(priority: Float): MarkersLayer
    }

    /**
     * Display control.
     */
    interface DisplayController {
        /**
         * Set map view to front.
         */
        fun bringToFront()

        /**
         * Update display.
         */
        fun invalidate()

        /**
         * Make current map screenshot and reply in callback parameter.
         */
        fun makeScreenshot(callback: Action1<Bitmap>)

        /**
         * Get screen point from Coordinates.
         */
        fun getPoint(coordinates: Coordinates): PointF

        /**
         * Get GPS/map Coordinates from screen point.
         */
        fun getCoordinates(x: Float, y: Float): Coordinates
    }

    /**
     * complete() returns the new map angle. isActive reports whether start() has been called
     * without a following complete() or discard(), as documented on the members below.
     */
    interface CalibrationController {

        /**
         * Start calibration.
         */
        fun start()

        /**
         * Mark whether calibration should auto rotate results to current map or not.
         */
        var canAutoRotate: Boolean

        /**
         * Complete calibration procedure and get new map angle.
         */
        fun complete(): Float

        /**
         * Discard started calibration.
         */
        fun discard()

        /**
         * True when calibration is in progress. Otherwise false.
         */
        val isActive: Boolean
    }

    /**
     * Get current presented map. If no map is set then null is returned.
     */
    val currentMap: GalrivoMap?
        @Deprecated(
            level = DeprecationLevel.WARNING,
            message = "Renamed with currentMap()",
            replaceWith = ReplaceWith("mapView.currentMap()")
        )
        get() = currentMap()

    /**
     * Get current presented map. If no map is set then null is returned.
     */
    fun currentMap(): GalrivoMap?

    /**
     * Set listener to receive information about map loading complete event.
     */
    var onMapLoadCompletedListener: Action1<GalrivoMap>?

    /**
     * Set listener to receive information about map loading failed event.
     */
    var onMapLoadFailedListener: Action0?

    /**
     * Load map into view. Should be called directly after defining view in layout.
     */
    fun load(buildingUUID: String, mapUUID: String)

    /**
     * Load map into view. Should be called directly after defining view in layout.
     */
    @Deprecated(
        level = DeprecationLevel.WARNING,
        message = "Renamed with load()",
        replaceWith = ReplaceWith("mapView.load()")
    )
    /**
     * Kept so existing callers of loadMap still compile, with a warning. It has no behaviour of
     * its own.
     */
    fun loadMap(buildingUUID: String, mapUUID: String) {
        // Pure delegation, so any change to load() applies here too.
        load(buildingUUID, mapUUID)
    }
}
