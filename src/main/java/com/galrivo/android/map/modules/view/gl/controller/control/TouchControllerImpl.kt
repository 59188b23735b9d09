/*
 * Takes over the surface view's touch listener at construction. It then passes every event to a
 * scale detector, a rotation step and a gesture detector in turn, so one two-finger gesture can
 * zoom, turn and pan at once. Each camera change requests a render and then calls the matching
 * listener. The click listener is stored on the GL controller rather than here.
 */
package com.galrivo.android.map.modules.view.gl.controller.control

import android.view.GestureDetector
import android.view.MotionEvent
import android.view.ScaleGestureDetector
import android.view.View
import com.galrivo.android.common.extensions.delegated
import com.galrivo.android.common.sdk.listeners.generic.Action0
import com.galrivo.android.common.sdk.listeners.generic.Action1
import com.galrivo.android.common.sdk.model.Coordinates
import com.galrivo.android.map.modules.view.gl.controller.GLMapViewController
import com.galrivo.android.map.sdk.view.MapView
import kotlin.math.atan2

/**
 * Turns touches on the map's surface into camera moves: a drag pans, a pinch zooms, a two-finger
 * turn rotates, and a tap selects the object under the finger.
 */
class TouchControllerImpl(private val controller: GLMapViewController) : MapView.TouchController, View.OnTouchListener {

    override var movementEnabled = true
    override var zoomEnabled = true
    override var rotationEnabled = true

    /**
     * The cast is unchecked because the controller's listener is read back under this interface's
     * type.
     */
    @Suppress("UNCHECKED_CAST")
    override var onClickListener: Action1<Coordinates>?
        get() = controller.onClickListener as Action1<Coordinates>?
        set(value) {
            controller.onClickListener = value
        }
    override var onRotateListener: Action0? by delegated(controller::onRotateListener)
    override var onZoomListener: Action0? by delegated(controller::onZoomListener)
    override var onMoveListener: Action0? by delegated(controller::onMoveListener)

    private val camera get() = controller.renderer.camera
    private val view = controller.surfaceView as View

    /**
     * The finger angle of the previous two-finger event, or null when the next such event should
     * only set a baseline.
     */
    private var lastRotationAngle: Float? = null

    private val gestureDetector = GestureDetector(view.context, object : GestureDetector.SimpleOnGestureListener() {
        override fun onSingleTapUp(e: MotionEvent): Boolean {
            val world = camera.getWorldPointFromScreen(e.x, e.y)
            val coordinates = controller.coordinatesTranslator.worldToCoordinates(world.x, world.y)
            // The click listener gets the coordinates before the object there is selected.
            controller.onClickListener?.onAction(coordinates)
            controller.selection.selectObjectAt(coordinates, true)
            return true
        }

        override fun onScroll(e1: MotionEvent?, e2: MotionEvent, distanceX: Float, distanceY: Float): Boolean {
            if (!movementEnabled) return false
            // The detector's distances are the previous position minus the current one, so
            // negating them makes the map follow the finger.
            camera.translateBy(-distanceX, -distanceY)
            onCameraChanged(onMoveListener)
            return true
        }
    })

    private val scaleGestureDetector = ScaleGestureDetector(view.context, object : ScaleGestureDetector.SimpleOnScaleGestureListener() {
        override fun onScale(detector: ScaleGestureDetector): Boolean {
            // Returning false while zoom is off leaves the detector adding up scale until an event
            // is handled.
            if (!zoomEnabled) return false
            camera.scaleBy(detector.scaleFactor)
            onCameraChanged(onZoomListener)
            return true
        }
    })

    init {
        view.setOnTouchListener(this)
    }

    override fun onTouch(v: View, event: MotionEvent): Boolean {
        scaleGestureDetector.onTouchEvent(event)
        rotate(event)
        gestureDetector.onTouchEvent(event)
        // Every event is consumed, so the view keeps receiving the rest of the gesture.
        return true
    }

    /**
     * The camera turns by the change of the angle between the first two fingers.
     */
    private fun rotate(event: MotionEvent) {
        // Resetting when a finger lifts keeps the next angle from being measured against a
        // different finger pair, which would jump the camera.
        if (event.pointerCount < 2 || event.actionMasked == MotionEvent.ACTION_POINTER_UP) {
            lastRotationAngle = null
            return
        }
        // Example: finger 0 at (0, 0) and finger 1 at (10, 10) give 45°. If the fingers then move
        // to make 60°, the camera turns by 15°.
        val angle = Math.toDegrees(atan2((event.getY(1) - event.getY(0)).toDouble(), (event.getX(1) - event.getX(0)).toDouble())).toFloat()
        val last = lastRotationAngle
        lastRotationAngle = angle
        if (last != null && rotationEnabled && angle != last) {
            camera.rotateBy(angle - last)
            onCameraChanged(onRotateListener)
        }
    }

    private fun onCameraChanged(listener: Action0?) {
        controller.surfaceView.requestRender()
        listener?.onAction()
    }
}
