/*
 * Stand-in for Google Play services Maps, which no registry serves: the map is a renderer and
 * Play services a host, so this keeps only the members that the venues screen calls, with plain
 * state and no drawing.
 */
package com.google.android.gms.maps;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * The map of a SupportMapFragment: it keeps the markers, the camera and the settings that the
 * code sets, and asks the info window adapter for a marker's window when it is shown. A user (a
 * test) sees its markers and the window shown, and taps them.
 */
public final class GoogleMap implements Marker.Host {
    public static final int MAP_TYPE_NORMAL = 1;
    public static final int MAP_TYPE_SATELLITE = 2;

    public interface OnMapLoadedCallback {
        void onMapLoaded();
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    public interface CancelableCallback {
        void onFinish();

        void onCancel();
    }

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    private final View view;
    private final UiSettings uiSettings = new UiSettings();
    private final List<Marker> markers = new ArrayList<>();
    private CameraPosition camera = new CameraPosition(new LatLng(0, 0), 2);
    private int mapType = MAP_TYPE_NORMAL;
    private boolean myLocationEnabled;
    private boolean indoorEnabled = true;
    private InfoWindowAdapter infoWindowAdapter;
    private OnMarkerClickListener onMarkerClickListener;
    private OnInfoWindowClickListener onInfoWindowClickListener;
    private View infoWindow;

    GoogleMap(View view) {
        this.view = view;
    }

    /** The map has no tiles to load: the callback runs once the current work of the UI thread is done. */
    public void setOnMapLoadedCallback(final OnMapLoadedCallback callback) {
        if (callback != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    callback.onMapLoaded();
                }
            });
        }
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(this, options);
        markers.add(marker);
        return marker;
    }

    public void clear() {
        markers.clear();
    }

    public void moveCamera(CameraUpdate update) {
        camera = update.apply(camera, view.getWidth(), view.getHeight());
    }

    public void animateCamera(CameraUpdate update, int durationMs, CancelableCallback callback) {
        // The camera jumps at once and onFinish runs before this returns, so onCancel is never
        // called. The real map animates over durationMs, calls onFinish afterwards, or calls
        // onCancel if the move is interrupted.
        moveCamera(update);
        if (callback != null) {
            callback.onFinish();
        }
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    public Projection getProjection() {
        return new Projection(camera, view.getWidth(), view.getHeight());
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public int getMapType() {
        return mapType;
    }

    public void setMapType(int type) {
        mapType = type;
    }

    public void setMyLocationEnabled(boolean enabled) {
        // Nothing is checked here. The real map throws SecurityException when the app lacks
        // location permission.
        myLocationEnabled = enabled;
    }

    public void setIndoorEnabled(boolean enabled) {
        indoorEnabled = enabled;
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        infoWindowAdapter = adapter;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        onMarkerClickListener = listener;
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        onInfoWindowClickListener = listener;
    }

    @Override
    public void onShowInfoWindow(Marker marker) {
        for (Marker other : markers) {
            if (other != marker) {
                other.hideInfoWindow();
            }
        }
        infoWindow = infoWindowAdapter == null ? null : infoWindowAdapter.getInfoWindow(marker);
        // When both adapter calls return null, the window view stays null. The real map then draws
        // its default info window.
        if (infoWindowAdapter != null && infoWindow == null) {
            infoWindow = infoWindowAdapter.getInfoContents(marker);
        }
    }

    // The user's side of the map: what it draws, and the taps on it.

    /** The markers drawn, in the order they were added. */
    public List<Marker> getMarkers() {
        return new ArrayList<>(markers);
    }

    /** The view of the info window shown last, as the adapter gave it. */
    public View getInfoWindowView() {
        return infoWindow;
    }

    /** A tap on a marker: its listener first; unless that takes the tap, the marker's window shows. */
    public void tap(Marker marker) {
        if (onMarkerClickListener == null || !onMarkerClickListener.onMarkerClick(marker)) {
            // The camera stays where it is. By default the real map also moves the camera to the
            // tapped marker.
            marker.showInfoWindow();
        }
    }

    /** A tap on the info window of a marker. */
    public void tapInfoWindow(Marker marker) {
        if (onInfoWindowClickListener != null) {
            onInfoWindowClickListener.onInfoWindowClick(marker);
        }
    }
}
