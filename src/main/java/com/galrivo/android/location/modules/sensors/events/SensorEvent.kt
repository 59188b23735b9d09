package com.galrivo.android.location.modules.sensors.events

/**
 * A processed sensor reading; dt is the time since the previous reading, in microseconds.
 */
open class SensorEvent(val dt: Long)
