/*
 * Contract for the main thread scheduler and for schedulers that use new threads.
 */
package com.galrivo.android.common.modules.reactive

import com.galrivo.android.common.reactive.Scheduler

interface SchedulersModule {
    val mainThreadScheduler: Scheduler

    fun newThreadScheduler(priority: Int): Scheduler
}
