/*
 * A map view asks this one object for every part it needs, and most getters build a new object
 * with new on each call. Layer getters take the view's GL controller, so each layer is tied to the
 * view that asked for it. The position marker shapes come through the MapElementsModule methods,
 * which pass to one shared MapElementsModuleImpl. The texture helper and the environment config
 * are single objects kept here and returned to every caller.
 */
package com.galrivo.android.map;

import com.galrivo.android.map.config.EnvironmentConfig;
import com.galrivo.android.map.config.MapViewConfigInterface;
import com.galrivo.android.map.modules.view.controller.MapViewController;
import com.galrivo.android.map.modules.view.controller.TrafficMapViewController;
import com.galrivo.android.map.modules.view.elements.MapElementsModule;
import com.galrivo.android.map.modules.view.elements.MapElementsModuleImpl;
import com.galrivo.android.map.modules.view.gl.controller.GLMapViewController;
import com.galrivo.android.map.modules.view.gl.layers.LayersCollection;
import com.galrivo.android.map.modules.view.gl.layers.LayersCollectionImpl;
import com.galrivo.android.map.modules.view.gl.layers.items.icons.IconsLayer;
import com.galrivo.android.map.modules.view.gl.layers.items.icons.IconsLayerImpl;
import com.galrivo.android.map.modules.view.gl.layers.items.outline.BuildingOutlineLayer;
import com.galrivo.android.map.modules.view.gl.layers.items.outline.BuildingOutlineLayerImpl;
import com.galrivo.android.map.modules.view.gl.layers.items.paths.NavigationPathsLayer;
import com.galrivo.android.map.modules.view.gl.layers.items.paths.NavigationPathsLayerImpl;
import com.galrivo.android.map.modules.view.gl.layers.items.position.PositionLayer;
import com.galrivo.android.map.modules.view.gl.layers.items.position.PositionLayerImpl;
import com.galrivo.android.map.modules.view.gl.layers.items.rooms.RoomsLayer;
import com.galrivo.android.map.modules.view.gl.layers.items.rooms.RoomsLayerImpl;
import com.galrivo.android.map.modules.view.gl.layers.items.selection.SelectionLayer;
import com.galrivo.android.map.modules.view.gl.layers.items.selection.SelectionLayerImpl;
import com.galrivo.android.map.modules.view.watemark.TrafficWatermarkControl;
import com.galrivo.android.map.modules.view.watemark.WatermarkControl;
import com.galrivo.android.map.renderer.camera.GLCamera;
import com.galrivo.android.map.renderer.camera.GLCameraImpl;
import com.galrivo.android.map.renderer.figures.GLLine;
import com.galrivo.android.map.renderer.figures.GLPolygon;
import com.galrivo.android.map.renderer.sprite.TextSpriteCollection;
import com.galrivo.android.map.renderer.sprite.TextSpriteCollectionImpl;
import com.galrivo.android.map.utils.coordinates.CoordinatesTranslator;
import com.galrivo.android.map.utils.coordinates.CoordinatesTranslatorImpl;
import com.galrivo.android.map.utils.program.ProgramLoader;
import com.galrivo.android.map.utils.program.ProgramLoaderImpl;
import com.galrivo.android.map.utils.resource.ResourceReader;
import com.galrivo.android.map.utils.resource.ResourceReaderImpl;
import com.galrivo.android.map.utils.texture.TextureHelper;
import com.galrivo.android.common.CommonFactory;

/**
 * Builds the map's parts. Reached as {@code MapFactory.instance} from Kotlin and
 * {@code MapFactory.getInstance()} from either language. Each map view gets its own controller,
 * layers, camera and coordinates translator; readers and helpers without state are shared.
 */
public final class MapFactory implements MapElementsModule {

    /**
     * Created eagerly during class initialisation, together with the three shared fields below.
     */
    public static final MapFactory instance = new MapFactory();

    /** Text size, in pixels, of the glyphs drawn for room labels. */
    private static final float LABEL_TEXT_SIZE = 48f;

    /**
     * One module instance serves every map view; the marker shape methods below only forward to
     * it.
     */
    private final MapElementsModule mapElementsModule = new MapElementsModuleImpl();
    /**
     * The one TextureHelper returned to every caller of getTexureHelper.
     */
    private final TextureHelper textureHelper = new TextureHelper();
    /**
     * Likewise, one EnvironmentConfig serves the whole process.
     */
    private final EnvironmentConfig environmentConfig = new EnvironmentConfig();

    /**
     * Private so that instance stays the only MapFactory.
     */
    private MapFactory() {
    }

    public static MapFactory getInstance() {
        return instance;
    }

    /**
     * Each call builds a new TrafficMapViewController, taking the context from CommonFactory's
     * singleton rather than from the caller.
     */
    public MapViewController getMapViewController(MapViewConfigInterface mapViewConfig) {
        return new TrafficMapViewController(CommonFactory.getInstance().getContext(), mapViewConfig);
    }

    /**
     * This and the layer getters below each return a new object bound to the given GL controller.
     * Calling twice yields two separate objects, so the caller must keep the one it uses.
     */
    public LayersCollection getLayersCollection(GLMapViewController mapViewController) {
        return new LayersCollectionImpl(mapViewController);
    }

    public RoomsLayer getRoomsLayer(GLMapViewController mapViewController) {
        return new RoomsLayerImpl(mapViewController);
    }

    public SelectionLayer getSelectionLayer(GLMapViewController mapViewController) {
        return new SelectionLayerImpl(mapViewController);
    }

    public BuildingOutlineLayer getBuildingOutlineLayer(GLMapViewController mapViewController) {
        return new BuildingOutlineLayerImpl(mapViewController);
    }

    public IconsLayer getIconsLayer(GLMapViewController mapViewController) {
        return new IconsLayerImpl(mapViewController);
    }

    public PositionLayer getPositionLayer(GLMapViewController mapViewController) {
        return new PositionLayerImpl(mapViewController);
    }

    public NavigationPathsLayer getNavigationPathsLayer(GLMapViewController mapViewController) {
        return new NavigationPathsLayerImpl(mapViewController);
    }

    /**
     * The two colors are read from the config once here and passed as ints, so later changes to
     * the config do not reach this collection.
     */
    public TextSpriteCollection getTextSpriteCollection(MapViewConfigInterface mapViewConfig) {
        return new TextSpriteCollectionImpl(LABEL_TEXT_SIZE, mapViewConfig.getTextColor(), mapViewConfig.getTextShadowColor());
    }

    /**
     * The five marker shape methods pass the config straight through to the shared module.
     */
    @Override
    public GLPolygon getHeadingTriangle(MapViewConfigInterface mapViewConfig) {
        return mapElementsModule.getHeadingTriangle(mapViewConfig);
    }

    @Override
    public GLPolygon getUncertaintyIndicator(MapViewConfigInterface mapViewConfig) {
        return mapElementsModule.getUncertaintyIndicator(mapViewConfig);
    }

    @Override
    public GLLine getUncertaintyIndicatorOutline(MapViewConfigInterface mapViewConfig) {
        return mapElementsModule.getUncertaintyIndicatorOutline(mapViewConfig);
    }

    @Override
    public GLPolygon getPositionIndicator(MapViewConfigInterface mapViewConfig) {
        return mapElementsModule.getPositionIndicator(mapViewConfig);
    }

    @Override
    public GLLine getPositionIndicatorOutline(MapViewConfigInterface mapViewConfig) {
        return mapElementsModule.getPositionIndicatorOutline(mapViewConfig);
    }

    /**
     * A new camera per call, so each map view pans, zooms and turns on its own.
     */
    public GLCamera getCamera() {
        return new GLCameraImpl();
    }

    /**
     * New loader and reader objects on every call.
     */
    public ProgramLoader getProgramLoader() {
        return new ProgramLoaderImpl();
    }

    public ResourceReader getResourceReader() {
        return new ResourceReaderImpl();
    }

    /**
     * Unlike the getters around it, this returns the shared helper, so all map views use one
     * TextureHelper.
     */
    public TextureHelper getTexureHelper() {
        return textureHelper;
    }

    /**
     * New on every call, so each view translates with its own instance.
     */
    public CoordinatesTranslator getCoordinatesTranslator() {
        return new CoordinatesTranslatorImpl();
    }

    /**
     * Shared, like the texture helper.
     */
    public EnvironmentConfig getEnvironmentConfig() {
        return environmentConfig;
    }

    /**
     * A new TrafficWatermarkControl on every call.
     */
    public WatermarkControl getWatermarkControl() {
        return new TrafficWatermarkControl();
    }
}
