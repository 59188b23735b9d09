/*
 * Runs each submitted task at once on the calling thread.
 */
package com.galrivo.android.common.modules.threading

import java.util.concurrent.Executor

internal object InstantExecutor : Executor {
    override fun execute(runnable: Runnable) {
        runnable.run()
    }

}
