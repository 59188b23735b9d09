/*
 * Adapts an ExecutorService to Executor; once the service is shut down, it rejects tasks with
 * RejectedExecutionException.
 */
package com.galrivo.android.common.modules.internal.threading.executors

import java.util.concurrent.Executor
import java.util.concurrent.ExecutorService

/**
 * Runs tasks on the given pool.
 */
class ThreadPoolExecutor(private val executorService: ExecutorService) : Executor {
    override fun execute(command: Runnable) = executorService.execute(command)
}
