/*
 * Checks the map module's geometry without loading a map: the coordinate translator held by the
 * MapFactory singleton, BoundingBox measurements, breadth-first routing over path nodes, and
 * collisions between room labels. The first two tests share the hall box, whose first corner is
 * the north-west one and whose second is the south-east. Each test builds its own routing and
 * label objects, while the translator and camera come from the shared factory.
 */
package com.galrivo.android.map

import android.graphics.PointF
import android.opengl.Matrix
import com.galrivo.android.common.model.BoundingBox
import com.galrivo.android.common.model.Node
import com.galrivo.android.common.modules.routing.beans.BfsRouting
import com.galrivo.android.common.sdk.model.Coordinates
import com.galrivo.android.map.modules.view.gl.layers.items.rooms.RoomsLayer
import com.galrivo.android.map.modules.view.gl.layers.items.rooms.modifier.LabelCollisionModifier
import com.galrivo.android.map.renderer.figures.GLPolygon
import com.galrivo.android.map.renderer.programs.modifiers.TransformationModifier
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The rules under the map jobs: where coordinates land in the world, the map's extent, routing
 * over path nodes, and which room labels give way when they overlap.
 */
@RunWith(RobolectricTestRunner::class)
class MapRulesTest {

    /** The stand-in's Expo Hall: 0.0006 degrees of longitude by 0.0002 of latitude. */
    private val hall = BoundingBox(Coordinates(52.2302, 21.0100), Coordinates(52.2300, 21.0106))

    @Test
    fun coordinatesTranslateToMetresFromTheMapCentre() {
        val translator = MapFactory.getInstance().coordinatesTranslator
        // The translator needs the box before it converts anything; the box's centre becomes the
        // world origin.
        translator.initBoundingBox(hall)

        assertEquals(0f, translator.coordinatesToWorld(hall.center).length(), 1e-6f)
        // north is up (+y); east is -x, as the camera looks at the map from behind
        assertEquals(11.13f, translator.coordinatesToWorld(Coordinates(52.2302, 21.0103)).y, 0.01f)
        // 0.0003 degrees of longitude east of the centre at 21.0103 is 0.0003 × 111319.5 ×
        // cos(52.2301°), about 20.45 m, and it is negative because east maps to -x.
        assertEquals(-20.45f, translator.coordinatesToWorld(Coordinates(52.2301, 21.0106)).x, 0.01f)
        val booth = Coordinates(52.23007, 21.01008)
        val world = translator.coordinatesToWorld(booth)
        // Converting back has to recover the booth to within 1e-8 degrees.
        val back = translator.worldToCoordinates(world.x, world.y)
        assertEquals(booth.latitude, back.latitude, 1e-8)
        assertEquals(booth.longitude, back.longitude, 1e-8)
    }

    @Test
    fun boundingBoxMeasuresWidthEastToWestAndContainsItsEdges() {
        // The width is 0.0006 degrees of longitude at this latitude, about 40.9 m; the height is
        // 0.0002 degrees of latitude, about 22.3 m.
        assertEquals(40.9, hall.widthMeters, 0.1)
        assertEquals(22.3, hall.heightMeters, 0.1)
        // A corner counts as inside, so contains includes the edges; a point 0.0001 degrees beyond
        // the north or west edge does not.
        assertTrue(hall.contains(Coordinates(52.2302, 21.0100)))
        assertTrue(hall.contains(Coordinates(52.2301, 21.0103)))
        assertFalse(hall.contains(Coordinates(52.2303, 21.0103)))
        assertFalse(hall.contains(Coordinates(52.2301, 21.0099)))
    }

    @Test
    fun routingTakesFewestHopsAndFailsWithoutConnection() {
        val routing = BfsRouting()
        // With no nodes there is nothing nearest, so the result is null.
        routing.setNodes(emptyList())
        assertNull(routing.getNearestNode(Coordinates(52.2301, 21.0101)))

        // All nodes share one latitude, so distances depend only on longitude; neighbours are
        // given by id.
        fun node(id: Long, lon: Double, vararg neighbours: Long) = Node(Coordinates(52.2301, lon), id, neighbours.toList())
        routing.setNodes(listOf(
            node(1, 21.0100, 2, 5), node(2, 21.0101, 1, 3), node(3, 21.0102, 2, 4),
            node(4, 21.0103, 3, 5), node(5, 21.0110, 1, 4), node(6, 21.0105)
        ))

        // 21.01012 is 0.00002 degrees from node 2 and 0.00012 from node 1, so node 2 is nearest.
        assertEquals(2L, routing.getNearestNode(Coordinates(52.2301, 21.01012))!!.id)
        // the detour through node 5 is longer but has fewer hops; the path runs from the destination
        assertEquals(listOf(4L, 5L, 1L), routing.pathTo(1, 4)!!.map { it.id })
        // Node 6 has no neighbours and no node lists it, so nothing reaches it; id 7 names no node
        // at all.
        assertNull(routing.pathTo(1, 6))
        assertNull(routing.pathTo(1, 7))
    }

    @Test
    fun overlappingLabelOfSmallerRoomGivesWay() {
        // Each label's screen box is set by hand to 4 wide and 1 tall, starting at left, and its
        // room is a square with sides of roomSize.
        fun label(id: String, roomSize: Float, left: Float) = RoomsLayer.GLRoomLabel(
            id, PointF(left, 0f), 1f, id,
            GLPolygon(id, 0, listOf(PointF(0f, 0f), PointF(roomSize, 0f), PointF(roomSize, roomSize), PointF(0f, roomSize))), 0
        ).apply { boundingBox.set(left, 0f, left + 4f, 1f) }
        val small = label("small", 3f, 0f)
        // The large box spans 2 to 6 and overlaps small's 0 to 4; apart's 20 to 24 touches
        // neither.
        val large = label("large", 10f, 2f)
        val apart = label("apart", 1f, 20f)
        val labels = listOf(small, large, apart)
        val camera = MapFactory.getInstance().camera
        val modifier = LabelCollisionModifier()
        modifier.onFiguresChanged(labels)

        fun frame() = labels.associate { figure ->
            val properties = TransformationModifier.FigureProperties(1f, true)
            properties.objectMatrix = FloatArray(16).also { Matrix.setIdentityM(it, 0) }
            modifier.modify(properties, camera, figure)
            figure.id to properties.isVisible
        }.also { modifier.onDrawFrameAfter(labels, camera) }

        // The first frame's visibility is not checked; the assertion reads the frame that follows
        // one run of onDrawFrameAfter.
        frame()
        // The small room, 3 by 3, is smaller than the large one, 10 by 10, so its label is the one
        // hidden.
        assertEquals(mapOf("small" to false, "large" to true, "apart" to true), frame())
    }
}
