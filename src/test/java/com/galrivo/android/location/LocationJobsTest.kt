/*
 * Exercises the location SDK's foreground service, sensor fusion, map calibration, proximity
 * notifications, background scanning job, tracking uploads and sign-in through its public entry
 * points. A new PositioningDevice is made before each test and closed after it. Each test sets up
 * sensors, beacons or the server on that device, then polls with waitUntil while the SDK's state,
 * listeners, notifications and job scheduler are checked. Listeners are set only by the tests that
 * need them.
 */
package com.galrivo.android.location

import android.app.NotificationManager
import android.app.job.JobScheduler
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.hardware.Sensor
import android.os.SystemClock
import android.support.v4.app.FragmentActivity
import android.view.MotionEvent
import android.view.ViewGroup
import com.galrivo.android.common.CommonFactory
import com.galrivo.android.common.sdk.GalrivoSdk
import com.galrivo.android.common.sdk.listeners.position.OnHeadingChangedListener
import com.galrivo.android.common.sdk.listeners.position.OnPositionChangedListener
import com.galrivo.android.common.sdk.model.GalrivoPosition
import com.galrivo.android.common.sdk.task.ProcessingException
import com.galrivo.android.common.sdk.tracking.EventTrackingControl
import com.galrivo.android.fragments.sdk.map.GalrivoCalibrationCompassFragment
import com.galrivo.android.location.PositioningDevice.Companion.KITCHEN_LATITUDE
import com.galrivo.android.location.PositioningDevice.Companion.KITCHEN_LONGITUDE
import com.galrivo.android.location.modules.proximity.background.BootReceiver
import com.galrivo.android.location.sdk.GalrivoLocationSdk
import com.galrivo.android.location.sdk.model.GalrivoLocationSdkState
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * The positioning SDK's jobs and the sign-in, through the SDK's entry points, on the stand-in
 * platform and core, with Robolectric's sensor manager and Bluetooth scanner as the device.
 */
@RunWith(RobolectricTestRunner::class)
class LocationJobsTest {

    private lateinit var device: PositioningDevice
    private val sdk = GalrivoLocationSdk.instance()

    @Before
    fun setUp() {
        device = PositioningDevice()
    }

    @After
    fun tearDown() {
        device.close()
    }

    @Test
    fun serviceTurnsSensorsAndBeaconsIntoPositionsAndHeadings() {
        val positions = mutableListOf<GalrivoPosition>()
        val headings = mutableListOf<Float>()
        device.addSensors(Sensor.TYPE_ROTATION_VECTOR, Sensor.TYPE_ACCELEROMETER)

        sdk.onPositionChangedListener = OnPositionChangedListener { positions.add(it) }
        sdk.onHeadingChangedListener = OnHeadingChangedListener { headings.add(it) }
        device.startedService()
        // Both conditions are awaited: the SDK must be determining its location and both added
        // sensors must be registered before any sample is sent.
        device.waitUntil { sdk.state().current() == GalrivoLocationSdkState.DETERMINING_LOCATION && device.listeningSensors() == 2 }

        // the kitchen's beacon heard at 1 m
        device.beacon(2, -59)
        device.waitUntil { positions.isNotEmpty() }
        // A beacon at 1 m puts the position on the kitchen's coordinates to within 1e-7 degrees,
        // with an uncertainty of 1, and the state moves on to LOCATING_FOREGROUND.
        assertEquals(KITCHEN_LATITUDE, positions.last().coordinates.latitude, 1e-7)
        assertEquals(KITCHEN_LONGITUDE, positions.last().coordinates.longitude, 1e-7)
        assertEquals(1, positions.last().uncertainty)
        assertEquals(GalrivoLocationSdkState.LOCATING_FOREGROUND, sdk.state().current())

        // facing east (a rotation of -90 degrees about the screen's normal)
        device.sense(Sensor.TYPE_ROTATION_VECTOR, 0f, 0f, -0.70710677f, 0.70710677f)
        device.sense(Sensor.TYPE_ROTATION_VECTOR, 0f, 0f, -0.70710677f, 0.70710677f)
        device.waitUntil { headings.isNotEmpty() }
        // The rotation vector is a quaternion: z = −sin 45° and w = cos 45° mean a half-angle of
        // −45°, a turn of −90° about the z axis, which comes out as a heading of 90°.
        assertEquals(90f, headings.last(), 0.01f)

        // one step: the acceleration peaks and falls back
        device.sense(Sensor.TYPE_ACCELEROMETER, 0f, 0f, 9.8f)
        device.sense(Sensor.TYPE_ACCELEROMETER, 0f, 0f, 12.5f)
        device.sense(Sensor.TYPE_ACCELEROMETER, 0f, 0f, 8.5f)
        // Rising above 9.8 and falling back below it produces a second position.
        device.waitUntil { positions.size == 2 }
        // Heading east, the step leaves the latitude unchanged and only the longitude grows, and
        // the two positions lie 0.7 m apart.
        assertEquals(KITCHEN_LATITUDE, positions.last().coordinates.latitude, 1e-7)
        assertTrue(positions.last().coordinates.longitude > KITCHEN_LONGITUDE)
        assertEquals(0.7, positions[0].coordinates.getDistanceTo(positions[1].coordinates), 0.01)
    }

    @Test
    fun calibrationFragmentStartsTheHeadingAtTheAngleTheUserTurnsTheMapTo() {
        val headings = mutableListOf<Float>()
        device.addSensors(Sensor.TYPE_ROTATION_VECTOR, Sensor.TYPE_ACCELEROMETER, Sensor.TYPE_GYROSCOPE, Sensor.TYPE_GRAVITY)
        val host = Robolectric.buildActivity(FragmentActivity::class.java)
        // The theme is set on the activity held by the controller before setup() creates it, so
        // the theme is already in force when it is created.
        host.get().setTheme(android.support.v7.appcompat.R.style.Theme_AppCompat_Light_NoActionBar)
        val activity = host.setup().get()
        val fragment = GalrivoCalibrationCompassFragment.newInstance(activity)
        // commitNow attaches the fragment synchronously, so its view and map exist when the test
        // reaches for them.
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        // the fragment locates the user as it resumes
        device.startedService()
        sdk.onHeadingChangedListener = OnHeadingChangedListener { headings.add(it) }
        device.waitUntil { sdk.state().current() == GalrivoLocationSdkState.DETERMINING_LOCATION }

        // two fingers turn the map by 30 degrees
        val surface = (fragment.view!!.findViewById<ViewGroup>(com.galrivo.android.fragments.R.id.galrivoMapView)).getChildAt(0)
        val time = SystemClock.uptimeMillis()
        surface.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 100f, 200f, 0))
        // The second finger goes down at (300, 200), 200 pixels along x from the first; shifting 1
        // by ACTION_POINTER_INDEX_SHIFT marks pointer index 1 as the one going down.
        surface.dispatchTouchEvent(twoFingers(time, MotionEvent.ACTION_POINTER_DOWN or (1 shl MotionEvent.ACTION_POINTER_INDEX_SHIFT), 300f, 200f))
        // Moving the second finger to (273.2051, 300) keeps the 200-pixel span (200·cos 30° ≈
        // 173.2051, 200·sin 30° = 100), so the finger pair turns by 30° with its span unchanged.
        surface.dispatchTouchEvent(twoFingers(time, MotionEvent.ACTION_MOVE, 273.2051f, 300f))
        // Turns the camera rotation into an angle in [0, 360): a rotation of −30 gives 390 % 360 =
        // 30, and one of 30 gives 330.
        val angle = (360f - fragment.mapView.camera.rotation) % 360f
        assertEquals(30f, Math.abs(fragment.mapView.camera.rotation), 0.01f)

        // the heading sensors now start from that angle: gravity, then the gyroscope at rest
        device.sense(Sensor.TYPE_GRAVITY, 0f, 0f, 9.81f)
        device.sense(Sensor.TYPE_GRAVITY, 0f, 0f, 9.81f)
        device.sense(Sensor.TYPE_GYROSCOPE, 0f, 0f, 0f)
        device.waitUntil { headings.isNotEmpty() }
        // With the gyroscope reporting a zero rate the heading does not turn, so the first heading
        // reported must equal the angle set by the gesture.
        assertEquals(angle, headings.last(), 0.01f)
    }

    /**
     * Builds a two-pointer event with ids 0 and 1, where pointer 0 always stays at (100, 200) and
     * pointer 1 sits at the given point; the event time is 50 ms after the down time, and the
     * remaining arguments are zero except both precisions, which are 1.
     */
    private fun twoFingers(time: Long, action: Int, x: Float, y: Float): MotionEvent {
        val properties = Array(2) { MotionEvent.PointerProperties().apply { id = it } }
        val coordinates = arrayOf(MotionEvent.PointerCoords().apply { this.x = 100f; this.y = 200f },
                MotionEvent.PointerCoords().apply { this.x = x; this.y = y })
        return MotionEvent.obtain(time, time + 50, action, 2, properties, coordinates, 0, 0, 1f, 1f, 0, 0, 0, 0)
    }

    @Test
    fun enteringAndLeavingTheKitchenGivesItsNotification() {
        val notificationManager = device.app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        val notifications = shadowOf(notificationManager)
        device.synchronise()

        // background proximity runs the service once a scan sees one of the account's beacons
        GalrivoLocationSdk.background().enable()
        device.beacon(2, -59)
        device.startedService()
        device.waitUntil { sdk.state().current() == GalrivoLocationSdkState.DETERMINING_LOCATION }

        // Reads the current notifications on each call and keeps those titled Kitchen, so after
        // cancelAll a match needs a newly posted one.
        val kitchen = { notifications.allNotifications.map { shadowOf(it) }.filter { it.contentTitle == "Kitchen" } }
        device.beacon(2, -59)
        device.waitUntil { kitchen().isNotEmpty() }
        // Cancelling all notifications means the next match can only come from leaving the
        // kitchen.
        notificationManager.cancelAll()

        // Hall A's beacon, heard loud, pulls the position out of the kitchen
        device.beacon(1, -40)
        device.waitUntil { kitchen().isNotEmpty() }
        // Leaving gives exactly one kitchen notification, with its message as the text.
        assertEquals("Coffee is served in the kitchen", kitchen().single().contentText)
    }

    @Test
    fun backgroundScanningIsScheduledStartsTheServiceNearAKnownBeaconAndSurvivesReboot() {
        device.synchronise()
        val jobScheduler = device.app.getSystemService(Context.JOB_SCHEDULER_SERVICE) as JobScheduler

        GalrivoLocationSdk.background().enable()
        // Enabling background scanning leaves a periodic job pending with an interval of 15 · 60 ·
        // 1000 = 900 000 ms, 15 minutes, and enables the boot receiver.
        assertEquals(15 * 60 * 1000L, jobScheduler.getPendingJob(5426).intervalMillis)
        val bootReceiver = ComponentName(device.app, BootReceiver::class.java)
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, device.app.packageManager.getComponentEnabledSetting(bootReceiver))

        device.beacon(9, -59, namespace = "0123456789abcdef0123")
        // A beacon from another namespace starts no service, while a beacon without that namespace
        // argument, heard at −70 dBm, does start it.
        assertNull(shadowOf(device.app).peekNextStartedService())
        device.beacon(3, -70)
        device.startedService()

        jobScheduler.cancelAll()
        // Every job is cancelled first, so the job found afterwards must have been scheduled again
        // by the receiver; idle lets the broadcast run before the check.
        device.app.sendBroadcast(Intent(Intent.ACTION_BOOT_COMPLETED).setComponent(bootReceiver))
        device.idle()
        assertEquals(15 * 60 * 1000L, jobScheduler.getPendingJob(5426).intervalMillis)
    }

    @Test
    fun trackedEventsAndLocationsReachTheTrackingQueue() {
        device.synchronise()
        sdk.onPositionChangedListener = OnPositionChangedListener {}
        device.startedService()
        device.waitUntil { sdk.state().current() == GalrivoLocationSdkState.DETERMINING_LOCATION }

        // the first position registers the visitor; a position that comes while the answer is
        // on its way is dropped, and once the app has kept the visitor's id later ones are uploaded
        device.beacon(2, -59)
        // The wait ends once the common settings hold a visitor hash, and by then the server has
        // registered exactly one visitor.
        device.waitUntil { CommonFactory.instance.visitorSettings.visitorDataHash.isSet }
        assertEquals(1, device.server.visitors().size)
        // A position and a tracked event are sent after registration, and both must reach the
        // server.
        device.beacon(2, -59)
        EventTrackingControl().track("keynote", "Keynote", "agenda")

        val location = "\"locations\":[{\"mapUuid\":\"ground-floor\",\"latitude\":$KITCHEN_LATITUDE,\"longitude\":$KITCHEN_LONGITUDE}]"
        val event = "\"eventUuid\":\"keynote\",\"category\":\"agenda\",\"label\":\"Keynote\""
        // The expected fragments are JSON keys and values with the kitchen's coordinates
        // interpolated; the wait passes once the received messages, joined, contain both.
        device.waitUntil { device.server.messages("").joinToString().let { it.contains(location) && it.contains(event) } }
    }

    @Test
    fun signInConfiguresTheSdkAndRefusesAWrongPassword() {
        device.server.addUser("expo-app", "ann@example.com", "secret", "ann-token")

        val visitor = GalrivoSdk.login("expo-app", "ann@example.com", "secret").executeBlocking()

        // A successful sign-in returns the server's visitor and stores the user's token on the
        // SDK.
        assertEquals("visitor-0", visitor.id)
        assertEquals("ann-token", GalrivoSdk.token)
        // A wrong password must throw ProcessingException and leave the stored token unchanged;
        // reaching fail means the sign-in went through.
        try {
            GalrivoSdk.login("expo-app", "ann@example.com", "guess").executeBlocking()
            fail("a wrong password signed in")
        } catch (e: ProcessingException) {
            assertEquals("ann-token", GalrivoSdk.token)
        }
    }
}
