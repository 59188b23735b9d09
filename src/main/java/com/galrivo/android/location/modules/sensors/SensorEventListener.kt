/*
 * A callback that receives each processed reading of one event type.
 */
package com.galrivo.android.location.modules.sensors

import com.galrivo.android.location.modules.sensors.events.SensorEvent

interface SensorEventListener<T : SensorEvent> {
    fun onEventReceived(event: T)
}
