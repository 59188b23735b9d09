package com.galrivo.android.common.reactive.exceptions

/**
 * Thrown when an error reaches a subscription that was given no error handler.
 */
class OnErrorNotImplementedException(message: String, cause: Throwable) : RuntimeException(message, cause)
