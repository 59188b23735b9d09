/*
 * Exception subtype that keeps the identifier it concerns alongside the message.
 */
package com.estimote.proximity_sdk.exception

class UnableToDetectMonitoringStateException(val identifier: String,
                                             override val message: String):
    EstimoteProximityException(message)
