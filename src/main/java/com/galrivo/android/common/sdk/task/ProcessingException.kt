package com.galrivo.android.common.sdk.task

/**
 * Failure of a [GalrivoTask].
 */
open class ProcessingException(cause: Throwable) : Exception(cause)
