package com.galrivo.android.common.modules.threading

import com.galrivo.android.common.modules.internal.threading.executors.ThreadPoolExecutor
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import kotlin.jvm.functions.Function0

/**
 * Multi thread executor suitable for downloading data from the internet.
 *
 * This executor reuses a fixed pool of threads, one per available processor.
 */
internal object NetworkExecutor : Function0<ThreadPoolExecutor> {
    /**
     * Each call creates a new fixed pool sized to the processor count, so callers that invoke it
     * repeatedly get separate pools.
     */
    override fun invoke(): ThreadPoolExecutor {
        val threadPool: ExecutorService = Executors.newFixedThreadPool(Runtime.getRuntime().availableProcessors())
        return ThreadPoolExecutor(threadPool)
    }
}
