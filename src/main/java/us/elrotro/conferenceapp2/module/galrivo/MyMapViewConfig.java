/*
 * Supplies colours and sizes to the map view from this app's colour resources, and defers every
 * other getter to MapViewConfig. Most colour getters return one fixed resource.
 * getRoomBackgroundColor chooses a colour from the object's type and, for rooms, from its name.
 * Resources are resolved through getApplicationContext(), which is inherited from MapViewConfig
 * and draws on the context passed to the constructor.
 */
package us.elrotro.conferenceapp2.module.galrivo;

import android.content.Context;
import android.graphics.PointF;
import android.support.annotation.ColorInt;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import com.galrivo.android.common.sdk.model.GalrivoObjectParameters;
import com.galrivo.android.map.sdk.config.MapViewConfig;
import com.meetingapplication.play.R;

import org.jetbrains.annotations.NotNull;

public class MyMapViewConfig extends MapViewConfig {
    @Override
    public int getTextColor() {
        // ContextCompat.getColor turns the resource id into a packed ARGB int and works across API
        // levels.
        return ContextCompat.getColor(getApplicationContext(), R.color.galrivo_my_map_text_color);
    }

    @Override
    public int getTextShadowColor() {
        return super.getTextShadowColor();
    }

    @Override
    public int getMapOutdoorBackgroundColor() {
        return ContextCompat.getColor(getApplicationContext(), R.color.galrivo_my_map_background_color);
    }

    @Override
    public int getMapIndoorBackgroundColor() {
        // Indoor and outdoor areas use the same resource, so the map background does not change
        // between them.
        return ContextCompat.getColor(getApplicationContext(), R.color.galrivo_my_map_background_color);
    }

    @Override
    public int getMapOutlineColor() {
        return ContextCompat.getColor(getApplicationContext(), R.color.galrivo_my_map_outline_stroke_color);
    }

    @Override
    public int getDefaultRoomBackgroundColor() {
        return ContextCompat.getColor(getApplicationContext(), R.color.galrivo_my_map_room_background_color);
    }

    @Override
    public int getDefaultRoomOutlineColor() {
        return ContextCompat.getColor(getApplicationContext(), R.color.galrivo_my_map_room_outline_color);
    }

    @Override
    public int getSelectedRoomBackgroundColor(@NotNull GalrivoObjectParameters parameters) {
        // The parameters are ignored, so every selected object gets the same fill and stroke
        // colour.
        return ContextCompat.getColor(getApplicationContext(), R.color.galrivo_my_map_room_selected_color);
    }

    @Override
    public int getSelectedRoomOutlineColor(@NotNull GalrivoObjectParameters parameters) {
        return ContextCompat.getColor(getApplicationContext(), R.color.galrivo_my_map_room_selected_stroke_color);
    }

    @Override
    public int getHeadingColor() {
        return super.getHeadingColor();
    }

    @Override
    public int getPositionDotColor() {
        return ContextCompat.getColor(getApplicationContext(), R.color.galrivo_my_map_user_location_color);
    }

    @Override
    public int getPositionDotOutlineColor() {
        return ContextCompat.getColor(getApplicationContext(), R.color.galrivo_my_map_user_location_stroke_color);
    }

    @Override
    public int getPositionUncertaintyColor() {
        return super.getPositionUncertaintyColor();
    }

    @Override
    public int getPositionUncertaintyOutlineColor() {
        return super.getPositionUncertaintyOutlineColor();
    }

    @Override
    public int getNavigationDotsColor() {
        return ContextCompat.getColor(getApplicationContext(), R.color.galrivo_my_map_dots_color);
    }

    @Override
    public float getNavigationDotsSize() {
        return super.getNavigationDotsSize();
    }

    @Override
    public float getIconSize() {
        return super.getIconSize();
    }

    @Override
    public float getRoomOutlineWidth() {
        return super.getRoomOutlineWidth();
    }

    @Override
    public float getMapOutlineWidth() {
        // Derived from the base room outline width rather than the base map outline width. For
        // example, a room outline of 1.5 gives a map outline of 3.0. It calls super, so a change
        // to this class's getRoomOutlineWidth does not alter it.
        return super.getRoomOutlineWidth()*2;
    }

    @NotNull
    @Override
    public PointF getHeadingSize() {
        return super.getHeadingSize();
    }

    @Override
    public float getHeadingDistanceFromCenterPoint() {
        return super.getHeadingDistanceFromCenterPoint();
    }

    @NotNull
    @Override
    public MapViewConfig setCustomBackgroundColor(@NotNull String s, @ColorInt int i) {
        // Delegates to the base class and returns its result, so calls can still be chained.
        return super.setCustomBackgroundColor(s, i);
    }

    @NotNull
    @Override
    public MapViewConfig setCustomOutlineColor(@NotNull String s, @ColorInt int i) {
        return super.setCustomOutlineColor(s, i);
    }

    @Override
    public int getRoomBackgroundColor(@NotNull GalrivoObjectParameters parameters) {
        // Logs the type at error level on every call, including when the type is null.
        Log.e("room", "type "+parameters.getType());
        if(parameters.getType()!= null) {
            // Types are compared ignoring case, so "Room" and "ROOM" both take this branch.
            if (parameters.getType().equalsIgnoreCase("room")) {
                // Holds a resource id, not a colour, until it is resolved below. The constant
                // colour stays unless the name matches a case.
                int color = R.color.galrivo_my_map_room_color_constant;
                String roomName = parameters.getName();
                Log.e("room", "NAME: "+roomName);
                if(roomName != null) {
                    // The name tests run in order, and only the first match applies. The two exact
                    // names ignore case. The "Sala" test is a case-sensitive substring check, so
                    // "Sala B" matches but "sala B" keeps the constant colour.
                    if (roomName.equalsIgnoreCase("kuchnia")) {
                        color = R.color.galrivo_my_map_room_color_kitchen;
                    } else if (roomName.equalsIgnoreCase("chillroom")) {
                        color = R.color.galrivo_my_map_room_color_chillroom;
                    } else if (roomName.contains("Sala") || roomName.contains("SALA")){
                        color = R.color.galrivo_my_map_sala;
                    }
                }
                // Resolves through Resources.getColor(int) directly, unlike the fixed getters
                // above, which use ContextCompat.
                return getApplicationContext().getResources().getColor(color);
            } else if (parameters.getType().equalsIgnoreCase("stairs")) {
                return getApplicationContext().getResources().getColor(R.color.galrivo_my_map_stairs_color);
            } else if (parameters.getType().equalsIgnoreCase("inaccessible")) {
                return getApplicationContext().getResources().getColor(R.color.galrivo_my_map_inaccessible);
            } else if (parameters.getType().equalsIgnoreCase("elevator")) {
                return getApplicationContext().getResources().getColor(R.color.galrivo_my_map_elevator);
            } else if (parameters.getType().equalsIgnoreCase("unknown")) {
                return getApplicationContext().getResources().getColor(R.color.galrivo_my_map_unknown);
            } else if (parameters.getType().equalsIgnoreCase("toilet")) {
                return getApplicationContext().getResources().getColor(R.color.galrivo_my_map_toilet);
            }
        }
        // A null type, or any type not listed above, falls back to the base class colour.
        return super.getRoomBackgroundColor(parameters);
    }

    @Override
    public int getRoomOutlineColor(@NotNull GalrivoObjectParameters parameters) {
        return super.getRoomOutlineColor(parameters);
    }

    /**
     * The context goes to MapViewConfig, which provides the getApplicationContext() used by every
     * colour getter here.
     */
    public MyMapViewConfig(@NotNull Context context) {
        super(context);
    }

    /**
     * These Object methods only call super, so their behaviour is whatever MapViewConfig or Object
     * defines.
     */
    @Override
    public int hashCode() {
        return super.hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        return super.equals(obj);
    }

    @Override
    protected Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    @Override
    public String toString() {
        return super.toString();
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
    }
}
