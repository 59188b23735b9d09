/*
 * Checks the positioning core's rules against a beacon table of two beacons on one map: how steps
 * and the heading move a fix, how its uncertainty changes, and how zones fire as a position
 * crosses them. Before each test, setUp resets the shared LocationFactory singleton and loads the
 * table into its core, so no fix from an earlier test carries over. The core property reads the
 * factory on every access, so it reaches the instance made after that reset.
 */
package com.galrivo.android.location

import com.galrivo.android.common.model.position.Position
import com.galrivo.android.common.sdk.GalrivoSdk
import com.galrivo.android.common.sdk.model.Coordinates
import com.galrivo.android.common.sdk.model.proximity.GalrivoProximityEvent
import com.galrivo.android.common.sdk.model.proximity.GalrivoProximityEvent.Trigger
import com.galrivo.android.common.sdk.model.proximity.GalrivoProximityEventShape
import com.galrivo.android.common.model.ProximityEvent
import com.galrivo.android.common.model.map.elements.IndoorPolygon
import com.galrivo.android.core.IPosition
import com.galrivo.android.location.PositioningDevice.Companion.KITCHEN_LATITUDE
import com.galrivo.android.location.PositioningDevice.Companion.KITCHEN_LONGITUDE
import com.galrivo.android.location.modules.location.service.DirectionAndYawLimitedUpdater
import com.galrivo.android.location.modules.proximity.foreground.ProximityEventsHandlerImpl
import com.galrivo.android.location.modules.sensors.events.Sensor3DEvent
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/**
 * The rules under positioning: how steps and the heading move the position, how certain a
 * position is, and when a position enters or leaves a zone.
 */
@RunWith(RobolectricTestRunner::class)
class LocationRulesTest {

    /**
     * Beacon ids as the table lines give them; the kitchen beacon sits at the kitchen constants,
     * and the hall one at 52.2301, 21.0101.
     */
    private val hall = "edd1ebeac04e5defa017000000000001"
    private val kitchen = "edd1ebeac04e5defa017000000000002"
    private val core get() = LocationFactory.instance.coreWrapper

    @Before
    fun setUp() {
        GalrivoSdk.initContext(RuntimeEnvironment.getApplication())
        LocationFactory.reset()
        // Each table line holds an id, a latitude, a longitude, a building and a map, separated by
        // spaces, one beacon per line.
        core.createCoreService(arrayListOf(("$hall 52.2301 21.0101 expo-hall ground-floor\n" +
                "$kitchen $KITCHEN_LATITUDE $KITCHEN_LONGITUDE expo-hall ground-floor\n").toByteArray()))
    }

    /**
     * Turns a core result into Coordinates so that getDistanceTo can measure between fixes.
     */
    private fun IPosition.coordinates() = Coordinates(latitude, longitude)

    @Test
    fun stepsMoveTheFixAlongTheLastDirectionSent() {
        val updater = DirectionAndYawLimitedUpdater(core)
        // Before any measurement the core has no fix, so a step gives null rather than a position.
        assertNull(core.updateStep())
        // A -59 dBm reading of the kitchen beacon gives the starting fix at that beacon.
        val fix = core.updateMeasurement(null, kitchen, -59)!!.coordinates()

        updater.currentDirection = 0f
        updater.sendDirectionToCoreService()
        val north = core.updateStep()!!.coordinates()
        // With direction 0 the step goes due north: 0.7 m further, at the same longitude and a
        // higher latitude.
        assertEquals(0.7, fix.getDistanceTo(north), 0.01)
        assertEquals(fix.longitude, north.longitude, 1e-9)
        assertTrue(north.latitude > fix.latitude)

        // a direction not sent yet, then cleared, leaves the core walking north
        updater.currentDirection = 90f
        updater.setAsNotInitialised()
        updater.sendDirectionToCoreService()
        assertEquals(north.longitude, core.updateStep()!!.longitude, 1e-9)

        // a step is a peak of the acceleration that falls back, at most one in 250 ms
        val steps = listOf(9.8f, 12.5f, 8.5f, 12.5f, 8.5f).mapIndexed { i, z -> core.wasStepMade(Sensor3DEvent(100_000, 0f, 0f, z, 100_000L * i + 10_000_000)) }
        assertEquals(listOf(false, false, true, false, false), steps)
    }

    @Test
    fun uncertaintyIsTheStrongestBeaconsDistanceGrowsWithStepsAndShrinksWithFixes() {
        // Uncertainty is the strongest beacon's distance in whole metres: -79 dBm from the hall
        // beacon gives 10, and reset drops that fix so that the kitchen reading stands alone.
        assertEquals(10, core.updateMeasurement(null, hall, -79)!!.uncertainty)
        core.reset()
        assertEquals(1, core.updateMeasurement(null, kitchen, -59)!!.uncertainty)
        // half a metre a step
        repeat(2) { core.updateStep() }
        // Three steps add 1.5 m of drift to the 1 m fix, and the 2.5 m result is reported as 3.
        assertEquals(3, core.updateStep()!!.uncertainty)
        // The absolute position keeps the last beacon fix's uncertainty, untouched by the steps.
        assertEquals(1, core.getAbsolutePosition()!!.uncertainty)
        // a fix of 1 m against 2.5 m of drift
        assertEquals(1, core.updateMeasurement(null, kitchen, -59)!!.uncertainty)
        // A beacon id that is not in the table gives no position.
        assertNull(core.updateMeasurement(null, "0123456789abcdef0123000000000009", -40))
    }

    @Test
    fun zonesTriggerOnceOnEnteringAndOnceOnLeavingTheirMap() {
        // Each trigger kind gets one polygon event named after the trigger, so the asserted sets
        // list the triggers that fired.
        val handler = ProximityEventsHandlerImpl(RuntimeEnvironment.getApplication())
        // The room spans longitudes 21.0103 to 21.0106 and latitudes 52.2301 to 52.2302, so the
        // kitchen point is inside it and the hall beacon's point is not.
        val room = listOf(Coordinates(52.2301, 21.0103), Coordinates(52.2301, 21.0106), Coordinates(52.2302, 21.0106), Coordinates(52.2302, 21.0103))
        Trigger.values().forEach { handler.add(GalrivoProximityEvent(it.name, it, GalrivoProximityEventShape.Polygon(room), "expo-hall", "ground-floor")) }
        val inside = Position("expo-hall", "ground-floor", KITCHEN_LATITUDE, KITCHEN_LONGITUDE)
        val outside = Position("expo-hall", "ground-floor", 52.2301, 21.0101)
        val triggered = { position: Position -> handler.getCustomProximityEventsToTrigger(position).map { it.identifier }.toSet() }

        // Starting outside fires nothing, because a zone has to be entered before it can be left.
        assertEquals(emptySet<String>(), triggered(outside))
        assertEquals(setOf("ENTER", "ENTER_EXIT"), triggered(inside))
        // Staying inside fires nothing again; only a crossing counts.
        assertEquals(emptySet<String>(), triggered(inside))
        assertEquals(setOf("EXIT", "ENTER_EXIT"), triggered(outside))
        assertEquals(setOf("ENTER", "ENTER_EXIT"), triggered(inside))
        // the same spot on another floor is outside
        assertEquals(setOf("EXIT", "ENTER_EXIT"), triggered(Position("expo-hall", "first-floor", KITCHEN_LATITUDE, KITCHEN_LONGITUDE)))

        // the dashboard's zones remember being entered across restarts of the app
        val dashboard = listOf(ProximityEvent("kitchen", "expo-hall", "ground-floor", Trigger.ENTER, figure = IndoorPolygon(room)))
        // Dashboard events go through a separate sync and query from the custom ones added above.
        handler.syncDashboardEvents(dashboard)
        assertEquals(1, handler.getDashboardProximityEventsToTrigger(inside).size)
        val restarted = ProximityEventsHandlerImpl(RuntimeEnvironment.getApplication())
        restarted.syncDashboardEvents(dashboard)
        // The handler built again on the same application finds the earlier entry and returns
        // nothing for the same inside position.
        assertFalse(restarted.getDashboardProximityEventsToTrigger(inside).isNotEmpty())
    }
}
