/*
 * Exception subtype that carries only a caller-supplied message, like its siblings.
 */
package com.estimote.proximity_sdk.exception

class WrongFrameTypeException(override val message: String) : EstimoteProximityException(message)
