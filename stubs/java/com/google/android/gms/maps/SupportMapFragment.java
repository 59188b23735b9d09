/*
 * Stand-in for Google Play services Maps, which no registry serves: the map is a renderer and
 * Play services a host, so this keeps only the members that the venues screen calls, with plain
 * state and no drawing.
 */
package com.google.android.gms.maps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/** A fragment whose view is the (blank) map; getMapAsync hands the map over once the view exists. */
public class SupportMapFragment extends Fragment {
    private GoogleMap map;
    private OnMapReadyCallback pending;

    public static SupportMapFragment newInstance() {
        return new SupportMapFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout view = new FrameLayout(inflater.getContext());
        map = new GoogleMap(view);
        if (pending != null) {
            OnMapReadyCallback callback = pending;
            pending = null;
            callback.onMapReady(map);
        }
        return view;
    }

    public void getMapAsync(OnMapReadyCallback callback) {
        if (map != null) {
            callback.onMapReady(map);
        } else {
            // Only the latest waiting callback is kept; an earlier one is dropped and never runs.
            // The real fragment calls every callback it was given.
            pending = callback;
        }
    }
}
