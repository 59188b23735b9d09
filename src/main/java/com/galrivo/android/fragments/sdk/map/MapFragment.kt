package com.galrivo.android.fragments.sdk.map

import com.galrivo.android.common.sdk.model.GalrivoMap
import com.galrivo.android.common.sdk.model.GalrivoPosition
import com.galrivo.android.fragments.sdk.map.handler.ServiceErrorHandler
import com.galrivo.android.map.sdk.view.MapView

/**
 * Contract shared by map fragments: exposes the map view, the loaded map and the last position,
 * and starts positioning.
 */
interface MapFragment {

    val mapView: MapView

    /**
     * Null until a map has been loaded.
     */
    val currentMap: GalrivoMap?

    val lastKnownPosition: GalrivoPosition?

    /**
     * Starts galrivo positioning service.
     *
     * Calling this method without any arguments will result in calling [startPositioningService] method with null [ServiceErrorHandler].
     */
    fun startPositioningService() {
        // Passing null means no replacement handler is given, so the default one stays in use.
        startPositioningService(null)
    }

    /**
     * Starts galrivo positioning service.
     *
     * @param newErrorHandler error handler to be set instead of the default one.
     */
    fun startPositioningService(newErrorHandler: ServiceErrorHandler?)

    /**
     * Listener notified when a fragment implementing [MapFragment] is ready.
     */
    interface OnMapFragmentReadyListener {

        /**
         * Invoked when fragment implementing [MapFragment] interface is ready.
         *
         * @param fragment fragment implementing [MapFragment] interface.
         */
        fun onMapFragmentReady(fragment: MapFragment)
    }
}
