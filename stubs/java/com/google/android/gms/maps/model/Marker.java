/*
 * Stand-in for Google Play services Maps, which no registry serves: the map is a renderer and
 * Play services a host, so this keeps only the members that the venues screen calls, with plain
 * state and no drawing.
 */
package com.google.android.gms.maps.model;

/**
 * A marker of the map. Its info window asks the map's InfoWindowAdapter for its view when it goes
 * from hidden to shown, as the map does when it draws the window; one window shows at a time.
 */
public final class Marker {

    /** The map side of a marker: draws (here: asks the adapter for) the info window. */
    public interface Host {
        void onShowInfoWindow(Marker marker);
    }

    private final Host host;
    private final LatLng position;
    private boolean infoWindowShown;

    public Marker(Host host, MarkerOptions options) {
        this.host = host;
        this.position = options.position;
    }

    public LatLng getPosition() {
        return position;
    }

    public void showInfoWindow() {
        // A second call while the window is shown does nothing here. On the real map it redraws
        // the window and asks the adapter again.
        if (!infoWindowShown) {
            host.onShowInfoWindow(this);
            infoWindowShown = true;
        }
    }

    public void hideInfoWindow() {
        infoWindowShown = false;
    }

    public boolean isInfoWindowShown() {
        return infoWindowShown;
    }
}
