/*
 * Declares the map view's layer set: hooks to set the layers up, invalidate them, load their
 * textures through the surface view and start each map render. It also has typed getters for the
 * five built-in layers and adds app layers with a float priority, returning a LayersCollection so
 * calls can be chained.
 */
package com.galrivo.android.map.modules.view.gl.layers;

import com.galrivo.android.map.modules.view.gl.layers.items.Layer;
import com.galrivo.android.map.modules.view.gl.layers.items.icons.IconsLayer;
import com.galrivo.android.map.modules.view.gl.layers.items.outline.BuildingOutlineLayer;
import com.galrivo.android.map.modules.view.gl.layers.items.paths.NavigationPathsLayer;
import com.galrivo.android.map.modules.view.gl.layers.items.position.PositionLayer;
import com.galrivo.android.map.modules.view.gl.layers.items.rooms.RoomsLayer;
import com.galrivo.android.map.surface.GLRendererSurfaceView;

/**
 * The map view's layers: the built-in ones and those added by the app.
 */
public interface LayersCollection {

    void init();

    void invalidate();

    void loadTextures(GLRendererSurfaceView surfaceView);

    void onMapRenderStart();

    LayersCollection addLayer(Layer layer, float priority);

    PositionLayer getPositionLayer();

    IconsLayer getIconsLayer();

    RoomsLayer getRoomsLayer();

    BuildingOutlineLayer getBuildingOutlineLayer();

    NavigationPathsLayer getNavigationPathsLayer();
}
