/*
 * Stand-in for Google Play services Maps, which no registry serves: the map is a renderer and
 * Play services a host, so this keeps only the members that the venues screen calls, with plain
 * state and no drawing.
 */
package com.google.android.gms.maps;

import android.graphics.Point;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

/** Screen positions of the Web Mercator map: 256 pixels for the world at zoom 0. */
public final class Projection {
    private final CameraPosition camera;
    private final int width;
    private final int height;

    Projection(CameraPosition camera, int width, int height) {
        this.camera = camera;
        this.width = width;
        this.height = height;
    }

    public Point toScreenLocation(LatLng location) {
        double[] point = toWorld(location, camera.zoom);
        double[] centre = toWorld(camera.target, camera.zoom);
        return new Point((int) Math.round(point[0] - centre[0] + width / 2.0),
                (int) Math.round(point[1] - centre[1] + height / 2.0));
    }

    static double[] toWorld(LatLng latLng, float zoom) {
        double size = 256 * Math.pow(2, zoom);
        // Latitude is cut at 85 degrees, a little short of the roughly 85.05 degrees at which the
        // real map's square world ends.
        double sin = Math.sin(Math.toRadians(Math.max(-85, Math.min(85, latLng.latitude))));
        return new double[]{(latLng.longitude + 180) / 360 * size,
                (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * size};
    }

    static LatLng fromWorld(double x, double y, float zoom) {
        double size = 256 * Math.pow(2, zoom);
        double n = Math.PI - 2 * Math.PI * y / size;
        return new LatLng(Math.toDegrees(Math.atan(Math.sinh(n))), x / size * 360 - 180);
    }
}
