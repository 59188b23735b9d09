/*
 * Creates each executor once through provideSingleton.
 */
package com.galrivo.android.common.modules.threading

import android.os.Handler
import android.os.Looper
import com.galrivo.android.common.factory.provideSingleton
import java.util.concurrent.Executor
import java.util.concurrent.Executors

class ThreadingModuleImpl : ThreadingModule {
    /**
     * The cached pool starts threads on demand and reuses idle ones, so a burst of tasks can
     * create many threads.
     */
    override val cachedExecutor: Executor by provideSingleton { Executors.newCachedThreadPool() }
    override val networkExecutor: Executor by provideSingleton { NetworkExecutor() }

    /**
     * Runs each task on the main thread.
     */
    override val uiExecutor: Executor by provideSingleton {
        // Tasks posted here run one at a time, in the order they were posted.
        val mainHandler = Handler(Looper.getMainLooper())
        Executor { mainHandler.post(it) }
    }
}
