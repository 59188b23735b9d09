/*
 * Turns a lambda into a SensorEventListener whose onEventReceived passes each event straight to
 * that lambda.
 */
@file:JvmName("SensorEventListenerKt")

package com.galrivo.android.location.modules.sensors

import com.galrivo.android.location.modules.sensors.events.SensorEvent

fun <SensorEventParcelType : SensorEvent> SensorEventListener(action: (SensorEventParcelType) -> Unit) = object : SensorEventListener<SensorEventParcelType> {
    override fun onEventReceived(event: SensorEventParcelType) = action(event)
}
