/*
 * Stand-in for Google Play services Maps, which no registry serves: the map is a renderer and
 * Play services a host, so this keeps only the members that the venues screen calls, with plain
 * state and no drawing.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdateFactory {
    static final float MAX_ZOOM = 21;

    private CameraUpdateFactory() {
    }

    public static CameraUpdate zoomTo(final float zoom) {
        return new CameraUpdate() {
            CameraPosition apply(CameraPosition camera, int width, int height) {
                return new CameraPosition(camera.target, zoom);
            }
        };
    }

    public static CameraUpdate newLatLng(final LatLng latLng) {
        return new CameraUpdate() {
            CameraPosition apply(CameraPosition camera, int width, int height) {
                return new CameraPosition(latLng, camera.zoom);
            }
        };
    }

    /** Moves the camera by the given pixels, right and down. */
    public static CameraUpdate scrollBy(final float xPixel, final float yPixel) {
        return new CameraUpdate() {
            CameraPosition apply(CameraPosition camera, int width, int height) {
                double[] xy = Projection.toWorld(camera.target, camera.zoom);
                return new CameraPosition(Projection.fromWorld(xy[0] + xPixel, xy[1] + yPixel, camera.zoom), camera.zoom);
            }
        };
    }

    /** Centres the bounds and takes the largest zoom at which they fit inside the padding. */
    public static CameraUpdate newLatLngBounds(final LatLngBounds bounds, final int padding) {
        return new CameraUpdate() {
            CameraPosition apply(CameraPosition camera, int width, int height) {
                double[] sw = Projection.toWorld(bounds.southwest, 0);
                double[] ne = Projection.toWorld(bounds.northeast, 0);
                double spanX = Math.max(ne[0] - sw[0], 1e-9);
                double spanY = Math.max(sw[1] - ne[1], 1e-9);
                // A view of zero size still gives a zoom here, because the space is floored at one
                // pixel. The real map throws for this update while its view has no size yet.
                double zoomX = Math.log(Math.max(width - 2 * padding, 1) / spanX) / Math.log(2);
                double zoomY = Math.log(Math.max(height - 2 * padding, 1) / spanY) / Math.log(2);
                float zoom = (float) Math.max(0, Math.min(MAX_ZOOM, Math.min(zoomX, zoomY)));
                return new CameraPosition(bounds.getCenter(), zoom);
            }
        };
    }
}
