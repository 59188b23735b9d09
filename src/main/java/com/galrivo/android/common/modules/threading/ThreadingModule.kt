/*
 * Contract for a cached pool, a network executor and a UI executor.
 */
package com.galrivo.android.common.modules.threading

import java.util.concurrent.Executor

interface ThreadingModule {
    val cachedExecutor: Executor
    val networkExecutor: Executor
    val uiExecutor: Executor
}
