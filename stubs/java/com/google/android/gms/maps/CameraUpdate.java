/*
 * Stand-in for Google Play services Maps, which no registry serves: the map is a renderer and
 * Play services a host, so this keeps only the members that the venues screen calls, with plain
 * state and no drawing.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

/** A camera move, applied to the map's camera for its view size. */
public abstract class CameraUpdate {
    abstract CameraPosition apply(CameraPosition camera, int width, int height);
}
