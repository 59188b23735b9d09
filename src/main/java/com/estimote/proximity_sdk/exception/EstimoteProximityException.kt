/*
 * Sealed base of the SDK's exceptions, so a `when` over its subclasses can be exhaustive.
 */
package com.estimote.proximity_sdk.exception

sealed class EstimoteProximityException(message: String) : Exception(message)
