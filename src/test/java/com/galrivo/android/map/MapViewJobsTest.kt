/*
 * Exercises a map view end to end against a local map server. setUp starts the server on a free
 * port, points the API URL at it, configures the SDK with a token the server accepts, and puts the
 * view into an activity with listeners that record a load's result in loaded or failed. Each test
 * first loads the expo-hall ground floor through loadExpoHall, which idles the main looper until
 * the completed listener fires. Later steps reach into the renderer through controller to see
 * which figures the selection and navigation layers hold. tearDown closes the server and clears
 * the URL.
 */
package com.galrivo.android.map

import android.app.Activity
import android.graphics.Color
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import com.galrivo.android.common.init.ContextInitialisationContentProvider
import com.galrivo.android.common.sdk.GalrivoSdk
import com.galrivo.android.common.sdk.listeners.generic.Action0
import com.galrivo.android.common.sdk.listeners.generic.Action1
import com.galrivo.android.common.sdk.model.Coordinates
import com.galrivo.android.common.sdk.model.GalrivoMap
import com.galrivo.android.common.sdk.model.GalrivoObjectParameters
import com.galrivo.android.map.renderer.figures.GLFigure
import com.galrivo.android.map.sdk.config.MapViewConfig
import com.galrivo.android.map.sdk.listeners.OnObjectSelectedListener
import com.galrivo.android.map.sdk.view.GalrivoMapView
import com.galrivo.android.map.sdk.view.camera.ScaleFactorType
import com.galrivo.android.map.sdk.view.drawable.figures.DrawableCircle
import com.galrivo.android.map.surface.GLRendererSurfaceViewImpl
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import standin.MapApiServer

/**
 * The map jobs as the app's GalriVoFragment drives them: a GalrivoMapView made in code with a
 * config, loading a map from the stand-in platform.
 */
@RunWith(RobolectricTestRunner::class)
class MapViewJobsTest {

    private lateinit var server: MapApiServer
    private lateinit var mapView: GalrivoMapView
    private var loaded: GalrivoMap? = null
    private var failed = false

    @Before
    fun setUp() {
        // on a device the provider starts with the app's process
        Robolectric.setupContentProvider(ContextInitialisationContentProvider::class.java)
        // Port 0 lets the server choose a free port, and the token includes it.
        server = MapApiServer(0)
        val token = "token-${server.port()}"
        server.addToken(token)
        System.setProperty("galrivo.api.url", server.url())
        GalrivoSdk.configure(token)

        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        mapView = GalrivoMapView(activity, MapViewConfig(activity))
        activity.setContentView(mapView)
        mapView.onMapLoadCompletedListener = object : Action1<GalrivoMap> {
            override fun onAction(arg1: GalrivoMap) {
                loaded = arg1
            }
        }
        mapView.onMapLoadFailedListener = object : Action0 {
            override fun onAction() {
                failed = true
            }
        }
    }

    @After
    fun tearDown() {
        server.close()
        System.clearProperty("galrivo.api.url")
    }

    private fun loadExpoHall(): GalrivoMap {
        mapView.loadMap("expo-hall", "ground-floor")
        // Waits for the completed listener; a failed load leaves loaded null, so the wait runs out
        // after 60 s.
        waitUntil { loaded != null }
        return loaded!!
    }

    /**
     * The view's first child is the GL surface, and its renderer's controller owns the layers
     * whose figures the tests inspect.
     */
    private val controller get() = (mapView.getChildAt(0) as GLRendererSurfaceViewImpl).renderer.controller

    @Test
    fun loadsMapAndReportsFailedLoad() {
        val map = loadExpoHall()

        assertEquals("Expo Hall", map.buildingName)
        assertEquals("Ground floor", map.mapName)
        // The loaded map carries the objects, their tags and the four paths that the server
        // serves.
        assertEquals(setOf("hall-a", "booth-7", "kitchen", "server-room", "info-desk"), map.objects.map { it.id }.toSet())
        assertEquals(setOf("partner-7", "booth"), map.objectWithId("booth-7")!!.tags)
        assertEquals(4, map.paths.size)
        assertEquals("ground-floor", mapView.currentMap()!!.mapUuid)

        // A map name the server does not know has to end in the failed listener.
        mapView.loadMap("expo-hall", "roof")
        waitUntil { failed }
    }

    @Test
    fun tapSelectsObjectsThatListenerAccepts() {
        loadExpoHall()
        val selected = mutableListOf<String>()
        var cleared = 0
        mapView.selection.onObjectSelectedListener = object : OnObjectSelectedListener {
            // Only objects whose type is not "inaccessible" may be selected.
            override fun canObjectBeSelected(galrivoObjectParameters: GalrivoObjectParameters) =
                ("inaccessible" != galrivoObjectParameters.type)

            override fun onObjectSelected(galrivoObjectParameters: GalrivoObjectParameters) {
                selected.add(galrivoObjectParameters.id)
            }

            override fun onSelectionCleared() {
                cleared++
            }
        }
        // The selection layer's first program holds a figure for each selected object.
        val selectionLayer = controller.layers.roomsLayer.selectionLayer.programs[0]

        // the booth lies inside Hall A: the smaller object wins
        tap(Coordinates(52.23007, 21.01008))
        assertEquals(listOf("booth-7"), selected)
        assertNotNull(selectionLayer.getFigure<GLFigure>("booth-7"))

        // This tap adds no selection; instead it clears the booth, counted once in cleared, and
        // the server room gets no figure.
        tap(Coordinates(52.23005, 21.01045))
        assertEquals(listOf("booth-7"), selected)
        assertEquals(1, cleared)
        assertNull(selectionLayer.getFigure<GLFigure>("server-room"))

        // Selecting by id draws the kitchen's figure as well, and deselect removes it and counts
        // as a second clearing.
        mapView.selection.selectObject("kitchen")
        assertNotNull(selectionLayer.getFigure<GLFigure>("kitchen"))
        mapView.selection.deselect()
        assertEquals(2, cleared)
        assertNull(selectionLayer.getFigure<GLFigure>("kitchen"))
    }

    @Test
    fun navigatesAlongPathNodesAndStops() {
        loadExpoHall()
        val start = Coordinates(52.23015, 21.01012)
        // Navigation draws its route as dot figures in this program, with ids counting from "0".
        val dots = controller.layers.navigationPathsLayer.programs[0]

        mapView.navigation.start(start, "kitchen")

        assertNotNull(dots.getFigure<GLFigure>("0"))
        // from node 1 through node 2 to node 3 at the kitchen's label, 0.00035 degrees east
        assertEquals(0.00035 * 111_319.5 * Math.cos(Math.toRadians(52.23015)), mapView.navigation.getDistance(start, "kitchen")!!, 0.2)
        mapView.navigation.stop()
        // Stopping removes the dots.
        assertNull(dots.getFigure<GLFigure>("0"))
    }

    @Test
    fun cameraCentresAndScales() {
        loadExpoHall()
        val kitchen = Coordinates(52.23015, 21.01045)

        mapView.camera.position = kitchen
        // A request for 10 percent reads back as 1, so the scale is capped at 1; the request for
        // 0.5 then reads back unchanged.
        mapView.camera.setScale(10f, ScaleFactorType.PERCENTAGE)

        assertEquals(kitchen.latitude, mapView.camera.position.latitude, 1e-7)
        assertEquals(kitchen.longitude, mapView.camera.position.longitude, 1e-7)
        assertEquals(1f, mapView.camera.getScale(ScaleFactorType.PERCENTAGE), 1e-6f)
        mapView.camera.setScale(0.5f, ScaleFactorType.PERCENTAGE)
        assertEquals(0.5f, mapView.camera.getScale(ScaleFactorType.PERCENTAGE), 1e-6f)
        // the kitchen now sits in the middle of the screen
        val point = mapView.displayController.getPoint(kitchen)
        assertEquals(mapView.width / 2f, point.x, 0.5f)
        assertEquals(mapView.height / 2f, point.y, 0.5f)
    }

    @Test
    fun addsCustomMarkersLayer() {
        loadExpoHall()
        val desk = Coordinates(52.23015, 21.0102)
        val layer = mapView.marker.addLayer()

        layer.add(DrawableCircle("pin", desk, 1f, Color.RED))

        // The circle is found at its centre; a point 0.0003 degrees east, about 20 m away, lies
        // outside it.
        assertEquals(listOf("pin"), layer.getFiguresAt(desk))
        assertTrue(layer.getFiguresAt(Coordinates(52.23015, 21.0105)).isEmpty())
        layer.remove("pin")
        assertTrue(layer.getFiguresAt(desk).isEmpty())
    }

    private fun tap(coordinates: Coordinates) {
        // Sends a down event and an up event 50 ms apart at the coordinates' screen point to the
        // GL surface, then idles so the tap is handled.
        val point = mapView.displayController.getPoint(coordinates)
        val surface = mapView.getChildAt(0)
        val down = SystemClock.uptimeMillis()
        surface.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, point.x, point.y, 0))
        surface.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, point.x, point.y, 0))
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun waitUntil(condition: () -> Boolean) {
        // Polls every 20 ms and idles the main looper each time, for at most 60 s.
        val deadline = System.currentTimeMillis() + 60_000
        while (!condition()) {
            check(System.currentTimeMillis() < deadline) { "timed out" }
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idle()
        }
    }
}
