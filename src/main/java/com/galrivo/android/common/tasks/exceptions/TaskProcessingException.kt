package com.galrivo.android.common.tasks.exceptions

import com.galrivo.android.common.sdk.task.ProcessingException

/**
 * Wraps any other throwable that ends a task.
 */
class TaskProcessingException(cause: Throwable) : ProcessingException(cause)
