/*
 * Drives the indoor-map screen end to end under Robolectric against two in-process servers: one
 * for the app's API and one standing in for the map platform, whose address reaches the map SDK
 * through a system property set before the activity starts. A single test walks a fixed chain of
 * stages: the map loads, a tap on an exhibitor's area fills the carousel, a scanned location code
 * comes back as an activity result, the exhibitor's details open and close, and the exhibitor list
 * is searched. Each stage waits on visible texts or on the renderer controller's state. Each stage
 * relies on the screen and the activity's location list that the earlier stages left behind.
 */
package us.elrotro.conferenceapp2.module.galrivo.fragment

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.os.SystemClock
import android.support.v7.widget.RecyclerView
import android.widget.SearchView
import android.view.MotionEvent
import android.view.View
import com.galrivo.android.common.sdk.model.Coordinates
import com.galrivo.android.map.renderer.figures.GLFigure
import com.galrivo.android.map.sdk.view.GalrivoMapView
import com.galrivo.android.map.surface.GLRendererSurfaceViewImpl
import com.meetingapplication.play.R
import jim.h.common.android.lib.zxing.integrator.IntentIntegrator
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import standin.MapApiServer
import us.elrotro.conferenceapp2.AppTestSupport
import us.elrotro.conferenceapp2.AppTestSupport.texts
import us.elrotro.conferenceapp2.AppTestSupport.waitUntil
import us.elrotro.conferenceapp2.HomeApplication
import us.elrotro.conferenceapp2.MainFragmentActivity
import us.elrotro.conferenceapp2.module.Screens
import us.elrotro.conferenceapp2.module.partners.PartnerDetailsFragment

/**
 * The Robolectric runner simulates the Android framework, so shadowOf can grant permissions,
 * record started activities and drive the main looper by hand.
 */
@RunWith(RobolectricTestRunner::class)
class IndoorMapTest {

    @Test
    fun theBuildingsMapItsExhibitorsThePositionAndARoute() {
        AppTestSupport.startServer().use { server ->
            MapApiServer(0).use { platform ->
                System.setProperty("galrivo.api.url", platform.url())
                platform.addToken(HomeApplication.GALRIVO_TRAFFIC_TOKEN)
                // Granted before the app starts, ahead of the location step that opens a scanner
                // activity.
                shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA)
                val activity = AppTestSupport.start()
                // The fragment is returned already typed; its map view is captured once and reused
                // until the search stage rebuilds the screen.
                val indoor = AppTestSupport.openMenuRow(activity, "Indoor map", GalriVoFragment::class.java)
                val mapView = indoor.galrivoMapView

                // The building's map from the platform, its exhibitors' areas tagged with them.
                waitUntil { loaded(mapView) }
                // currentMap() cannot be null here because loaded(mapView) required it.
                assertEquals("Congress Centre", mapView.currentMap()!!.buildingName)
                // Compared as a set, so the order in which the area's two tags arrive does not
                // matter.
                assertEquals(setOf("partner:311", "booth"), mapView.currentMap()!!.objectWithId("booth-a1")!!.tags)
                // The building name must reach the visible texts too, not only the map model.
                assertTrue(texts().contains("Congress Centre"))

                // A tap on an exhibitor's area shows it in the carousel.
                tap(mapView, Coordinates(50.06145, 19.9361))
                // The carousel fills asynchronously after the tap, so the name is waited for
                // before the description is checked.
                waitUntil { texts().contains("Kernel Labs") }
                assertTrue(texts().contains("Systems software"))

                // A QR code of a location sets the visitor's position; the route to the chosen
                // exhibitor starts from it.
                indoor.view!!.findViewById<View>(R.id.fragment_indoor_way_my_location).performClick()
                // Robolectric records the started activity instead of launching it; this call
                // takes that recorded request, which the next line checks is a zxing scan.
                val scan = shadowOf(activity).nextStartedActivityForResult
                assertEquals(IntentIntegrator.ACTION_SCAN, scan.intent.action)
                // Mimics the scanner's answer: the decoded text goes in the SCAN_RESULT extra,
                // here a location path on the app's own server.
                shadowOf(activity).receiveResult(scan.intent, Activity.RESULT_OK, Intent().putExtra("SCAN_RESULT", server.url() + "qr/1511"))
                // The wait needs an entry that has coordinates, since the filter allows entries
                // without them in the list.
                waitUntil { (activity as MainFragmentActivity).locations?.any { it.coordinates != null } == true }
                val position = activity.locations.first { it.coordinates != null }.coordinates
                assertEquals(50.06155, position.latitude, 1e-6)
                assertEquals(19.9363, position.longitude, 1e-6)
                // A figure with id "0" in the route layer's first program shows that a route was
                // drawn from the new position.
                assertNotNull(routeDots(mapView).getFigure<GLFigure>("0"))

                // The carousel's exhibitor opens its details.
                rowOf("Kernel Labs").performClick()
                // The details screen replaces the map fragment in the content frame; back must
                // restore the map before the search stage uses its options menu.
                waitUntil { current(activity) is PartnerDetailsFragment }
                waitUntil { texts().contains("hello@kernel-labs.example") }
                Screens.back(activity)
                waitUntil { current(activity) is GalriVoFragment }

                // The exhibitors' list from the search icon, searched without heeding accents; the
                // map centres on the chosen exhibitor's area and shows it in the carousel.
                Screens.settle()
                // performIdentifierAction returns true only if an item with that id handled the
                // action.
                assertTrue(shadowOf(activity).optionsMenu.performIdentifierAction(R.id.action_search_icon, 0))
                waitUntil { current(activity) is GalriVoPartnersListFragment }
                Screens.settle()
                (Screens.find { it is SearchView } as SearchView).setQuery("clóudwörks", false)
                waitUntil { !texts().contains("Kernel Labs") && texts().contains("Cloudworks") }
                rowOf("Cloudworks").performClick()
                // Picking a row puts a new map fragment in the frame, so the old mapView is stale;
                // the wait asks the current fragment for its own map view.
                waitUntil { current(activity) is GalriVoFragment && loaded((current(activity) as GalriVoFragment).galrivoMapView) }
                Screens.settle()
                val again = (current(activity) as GalriVoFragment).galrivoMapView
                waitUntil { texts().contains("Cloudworks") }
                // The camera's centre must be the chosen area's position, checked to 1e-6 degrees.
                assertEquals(50.0614, again.camera.position.latitude, 1e-6)
                assertEquals(19.9364, again.camera.position.longitude, 1e-6)
            }
        }
    }

    /**
     * Whichever fragment fills the content frame, or null if there is none; used to tell which
     * screen shows after each navigation.
     */
    private fun current(activity: MainFragmentActivity) = activity.supportFragmentManager.findFragmentById(R.id.content_frame)

    /**
     * The map view's first child is the GL surface, and its renderer's controller holds the load
     * state and the drawing layers.
     */
    private fun controller(mapView: GalrivoMapView) = (mapView.getChildAt(0) as GLRendererSurfaceViewImpl).renderer.controller

    /**
     * The map drawn (its camera set on it) and its load's end handed on to the screen: the map
     * data shows before both, on the loading thread.
     */
    private fun loaded(mapView: GalrivoMapView) =
        mapView.currentMap() != null && controller(mapView).isMapLoaded() && !controller(mapView).isMapLoading()

    /**
     * Reads the first program of the navigation paths layer; index 0 fails if the layer has no
     * programs yet, so it is read only after the scan step.
     */
    private fun routeDots(mapView: GalrivoMapView) = controller(mapView).layers.navigationPathsLayer.programs[0]

    /**
     * Climbs from the view showing the text until its parent is a RecyclerView, returning the
     * whole row item, whose click opens the entry.
     */
    private fun rowOf(text: String): View {
        var row: View = Screens.text(text)
        while (row.parent !is RecyclerView) {
            row = row.parent as View
        }
        return row
    }

    /**
     * Converts map coordinates to a screen point, sends a down and an up 50 ms apart there to the
     * GL surface, then drains the main looper so the app handles the tap before returning.
     */
    private fun tap(mapView: GalrivoMapView, coordinates: Coordinates) {
        val point = mapView.displayController.getPoint(coordinates)
        val surface = mapView.getChildAt(0)
        val down = SystemClock.uptimeMillis()
        surface.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, point.x, point.y, 0))
        surface.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, point.x, point.y, 0))
        shadowOf(Looper.getMainLooper()).idle()
    }
}
