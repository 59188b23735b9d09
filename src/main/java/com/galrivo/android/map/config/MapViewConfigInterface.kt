/*
 * Styling that the map's drawing code reads. Every color is an Int, and sizes are a Float or a
 * PointF. MapFactory takes textColor and textShadowColor from it for room labels.
 */
package com.galrivo.android.map.config

import android.graphics.PointF
import com.galrivo.android.common.sdk.model.GalrivoObjectParameters

/**
 * Styling of a map view: colors, and sizes in metres.
 */
interface MapViewConfigInterface {
    val textColor: Int
    val textShadowColor: Int
    val mapOutdoorBackgroundColor: Int
    val mapIndoorBackgroundColor: Int
    val mapOutlineColor: Int
    val defaultRoomBackgroundColor: Int
    val defaultRoomOutlineColor: Int
    val headingColor: Int
    val positionDotColor: Int
    val positionDotOutlineColor: Int
    val positionUncertaintyColor: Int
    val positionUncertaintyOutlineColor: Int
    val navigationDotsColor: Int
    val navigationDotsSize: Float
    val iconSize: Float
    val roomOutlineWidth: Float
    val mapOutlineWidth: Float
    val headingSize: PointF
    val headingDistanceFromCenterPoint: Float

    /**
     * Both setters key a color by room type and return a MapViewConfigInterface, so calls can be
     * chained.
     */
    fun setCustomBackgroundColor(roomType: String, color: Int): MapViewConfigInterface
    fun setCustomOutlineColor(roomType: String, color: Int): MapViewConfigInterface
    /**
     * The getters below take a whole room's parameters rather than just a type.
     */
    fun getRoomBackgroundColor(room: GalrivoObjectParameters): Int
    fun getRoomOutlineColor(room: GalrivoObjectParameters): Int
    fun getRoomTextColor(room: GalrivoObjectParameters): Int
    fun getSelectedRoomBackgroundColor(room: GalrivoObjectParameters): Int
    fun getSelectedRoomOutlineColor(room: GalrivoObjectParameters): Int
}
