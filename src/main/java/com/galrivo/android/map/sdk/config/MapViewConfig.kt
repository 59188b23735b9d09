/*
 * Supplies a map view's colors and sizes: colors come from Android color resources resolved when
 * the object is built, and sizes are fixed constants. Background and outline colors can be
 * overridden per room type through chainable setters. Lookups use a room's type and fall back to
 * the defaults. Text and selected-room colors are resolved again on each call rather than stored.
 */
package com.galrivo.android.map.sdk.config

import android.content.Context
import android.graphics.PointF

import com.galrivo.android.common.extensions.getColorCompat
import com.galrivo.android.common.sdk.model.GalrivoObjectParameters
import com.galrivo.android.map.R
import com.galrivo.android.map.config.MapViewConfigInterface

import java.util.concurrent.ConcurrentHashMap

open class MapViewConfig(protected val applicationContext: Context) : MapViewConfigInterface {
    override val textColor: Int = applicationContext.getColorCompat(R.color.galrivo_map_text_color)
    override val textShadowColor: Int = applicationContext.getColorCompat(R.color.galrivo_map_text_shadow)
    override val mapOutdoorBackgroundColor: Int = applicationContext.getColorCompat(R.color.galrivo_map_outdoor_background)
    override val mapIndoorBackgroundColor: Int = applicationContext.getColorCompat(R.color.galrivo_map_indoor_background)
    override val mapOutlineColor: Int = applicationContext.getColorCompat(R.color.galrivo_map_outline)
    override val defaultRoomBackgroundColor: Int = applicationContext.getColorCompat(R.color.galrivo_map_default_room_background)
    override val defaultRoomOutlineColor: Int = applicationContext.getColorCompat(R.color.galrivo_map_default_room_outline)
    override val headingColor: Int = applicationContext.getColorCompat(R.color.galrivo_map_heading)
    override val positionDotColor: Int = applicationContext.getColorCompat(R.color.galrivo_map_position_dot_background)
    override val positionDotOutlineColor: Int = applicationContext.getColorCompat(R.color.galrivo_map_position_dot_outline)
    override val positionUncertaintyColor: Int = applicationContext.getColorCompat(R.color.galrivo_map_position_uncertainty_background)
    override val positionUncertaintyOutlineColor: Int = applicationContext.getColorCompat(R.color.galrivo_map_position_uncertainty_outline)
    override val navigationDotsColor: Int = applicationContext.getColorCompat(R.color.galrivo_map_navigation_dots)
    override val navigationDotsSize: Float = 0.2f
    override val iconSize: Float = 2f
    override val roomOutlineWidth: Float = 0.1f
    override val mapOutlineWidth: Float = 0.3f
    override val headingSize = PointF(0.5f, 0.3f)
    override val headingDistanceFromCenterPoint = 0.9f

    /**
     * Maps room type to color override, matched by exact string; concurrent maps let setters and
     * lookups run on different threads without extra locking.
     */
    private val customRoomBackgroundColors = ConcurrentHashMap<String, Int>()
    private val customRoomOutlineColors = ConcurrentHashMap<String, Int>()

    /**
     * Preset overrides: "inaccessible" and "elevator" rooms share one background color, and
     * calling setCustomBackgroundColor with either key replaces it. Outline overrides start empty.
     */
    init {
        val inaccessibleRoomColor = applicationContext.getColorCompat(R.color.galrivo_inaccessible_color)
        customRoomBackgroundColors["inaccessible"] = inaccessibleRoomColor
        customRoomBackgroundColors["elevator"] = inaccessibleRoomColor
    }

    /**
     * Returns this so calls can be chained, e.g. setCustomBackgroundColor("lab",
     * c1).setCustomOutlineColor("lab", c2); setting the same type again overwrites the earlier
     * color.
     */
    override fun setCustomBackgroundColor(roomType: String, color: Int): MapViewConfig {
        customRoomBackgroundColors[roomType] = color
        return this
    }

    override fun setCustomOutlineColor(roomType: String, color: Int): MapViewConfig {
        customRoomOutlineColors[roomType] = color
        return this
    }

    /**
     * A null type and a type with no override both give the default: type "elevator" yields the
     * preset inaccessible color, while an unregistered type yields defaultRoomBackgroundColor.
     */
    override fun getRoomBackgroundColor(room: GalrivoObjectParameters): Int {
        val type = room.type ?: return defaultRoomBackgroundColor
        return customRoomBackgroundColors[type] ?: defaultRoomBackgroundColor
    }

    override fun getRoomOutlineColor(room: GalrivoObjectParameters): Int {
        val type = room.type ?: return defaultRoomOutlineColor
        return customRoomOutlineColors[type] ?: defaultRoomOutlineColor
    }

    /**
     * The room argument is ignored here and in both selected-room getters, so every room gets the
     * same color.
     */
    override fun getRoomTextColor(room: GalrivoObjectParameters): Int =
        applicationContext.getColorCompat(R.color.galrivo_map_text_color)

    override fun getSelectedRoomBackgroundColor(room: GalrivoObjectParameters): Int =
        applicationContext.getColorCompat(R.color.galrivo_map_selected_room_background)

    override fun getSelectedRoomOutlineColor(room: GalrivoObjectParameters): Int =
        applicationContext.getColorCompat(R.color.galrivo_map_selected_room_outline)
}
