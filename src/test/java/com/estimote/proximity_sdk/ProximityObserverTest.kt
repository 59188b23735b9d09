/*
 * Runs the proximity observer and the proximity trigger end to end under Robolectric, against a
 * cloud server created for each test instance, with packets pushed into the radio by waitUntil's
 * feed. Before each test the server is given an app, device tags and one attachment, and it is
 * closed after the test. startEntranceZone builds an observer with one zone for the "entrance" tag
 * and records every enter, change and exit it reports; the assertions read these once the waits
 * have ended.
 */
package com.estimote.proximity_sdk

import android.app.Notification
import android.app.NotificationManager
import android.os.Looper
import com.estimote.proximity_sdk.proximity.EstimoteCloudCredentials
import com.estimote.proximity_sdk.proximity.ProximityContext
import com.estimote.proximity_sdk.proximity.ProximityObserverBuilder
import com.estimote.proximity_sdk.trigger.ProximityTriggerBuilder
import com.estimote.scanning_plugin.api.EstimoteRadio
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import standin.BeaconCloudServer

@RunWith(RobolectricTestRunner::class)
class ProximityObserverTest {

    private val cloud = BeaconCloudServer(0)
    private val context get() = RuntimeEnvironment.getApplication()

    private val entered = mutableListOf<ProximityContext>()
    private val changes = mutableListOf<List<String>>()
    private val exited = mutableListOf<ProximityContext>()

    @Before
    fun setUpCloud() {
        // aa11 and bb22 carry the zone's tag and cc33 another one; only aa11 has an attachment,
        // which its enter context must report.
        cloud.addApp("conference", "secret")
        cloud.tagDevice("aa11", "entrance")
        cloud.tagDevice("bb22", "entrance")
        cloud.tagDevice("cc33", "stage")
        cloud.attach("aa11", "room", "Hall A")
        // System properties are global to the JVM, so stopCloud clears this URL again when the
        // test ends.
        System.setProperty("estimote.cloud.url", cloud.url())
    }

    @After
    fun stopCloud() {
        cloud.close()
        System.clearProperty("estimote.cloud.url")
    }

    /**
     * Returns the handler of the started observer; the change records keep only the device
     * identifiers of the contexts in range.
     */
    private fun startEntranceZone() = ProximityObserverBuilder(context, EstimoteCloudCredentials("conference", "secret"))
        .build()
        .let { observer ->
            observer.addProximityZone(observer.zoneBuilder()
                .forTag("entrance")
                .inNearRange()
                .withOnEnterAction { entered += it }
                .withOnChangeAction { changes += it.map { context -> context.info.deviceId } }
                .withOnExitAction { exited += it }
                .create())
                .start()
        }

    @Test
    fun zoneEntersChangesAndExitsWithItsTaggedBeacons() {
        val handler = startEntranceZone()

        // Both beacons are fed on every round, but only aa11 has the zone's tag, so it alone
        // enters.
        waitUntil(feed = { EstimoteRadio.receive(near("cc33")); EstimoteRadio.receive(near("aa11")) }) { entered.isNotEmpty() }
        assertEquals("aa11", entered.single().info.deviceId)
        assertEquals(mapOf("room" to "Hall A"), entered.single().attachments)

        // A second tagged beacon in range grows the zone's context list without a second enter.
        waitUntil(feed = { EstimoteRadio.receive(near("bb22")) }) { changes.last().size == 2 }
        // Moving aa11 far only shrinks the list: the zone stays entered while bb22 is near.
        waitUntil(feed = { EstimoteRadio.receive(far("aa11")) }) { changes.last() == listOf("bb22") }
        assertTrue(exited.isEmpty())
        // The exit comes when the last tagged beacon goes far, and it carries that beacon's
        // context.
        waitUntil(feed = { EstimoteRadio.receive(far("bb22")) }) { exited.isNotEmpty() }
        handler.stop()

        assertEquals("bb22", exited.single().info.deviceId)
        assertEquals(emptyList<String>(), changes.last())
        assertTrue(changes.none { "cc33" in it })
        // Both beacons seen in the zone appear in the server's usage metrics.
        assertTrue(cloud.usageMetrics().containsAll(listOf("aa11", "bb22")))
    }

    @Test
    fun attachmentsKeptFromTheCloudServeWhenTheCloudDoesNotAnswer() {
        startEntranceZone().also { handler ->
            waitUntil(feed = { EstimoteRadio.receive(near("aa11")) }) { entered.isNotEmpty() }
            waitUntil(feed = { EstimoteRadio.receive(far("aa11")) }) { exited.isNotEmpty() }
            handler.stop()
        }
        // The first run has already fetched aa11's attachment; from here the server stops
        // answering, and the enter list is cleared so that single() sees only the second run.
        cloud.setAnswering(false)
        entered.clear()

        val handler = startEntranceZone()
        waitUntil(feed = { EstimoteRadio.receive(near("aa11")) }) { entered.isNotEmpty() }
        handler.stop()

        // The second observer still reports the attachment even though the cloud gives no answer,
        // so it comes from what was kept from the earlier answer.
        assertEquals(mapOf("room" to "Hall A"), entered.single().attachments)
    }

    @Test
    fun triggerShowsItsNotificationWhenABeaconIsSeen() {
        val notification = Notification.Builder(context, "beacons")
            .setSmallIcon(android.R.drawable.ic_dialog_info)
            .setContentTitle("Welcome to the conference")
            .build()
        val notifications = shadowOf(context.getSystemService(NotificationManager::class.java))
        val handler = ProximityTriggerBuilder(context).displayNotificationWhenInProximity(notification).build().start()
        shadowOf(Looper.getMainLooper()).idle()
        // Starting the trigger shows nothing by itself; the notification is looked up by the same
        // tag and id before and after a beacon is heard.
        assertNull(notifications.getNotification("TriggerServiceNotification", 34411))

        EstimoteRadio.receive(near("aa11"))
        // Idling the main looper runs the work that the received packet posted, before the handler
        // is stopped.
        shadowOf(Looper.getMainLooper()).idle()
        handler.stop()

        val shown = notifications.getNotification("TriggerServiceNotification", 34411)
        assertNotNull(shown)
        assertEquals("Welcome to the conference", shown.extras.getString(Notification.EXTRA_TITLE))
    }
}
