/*
 * Keeps one main thread scheduler; each newThreadScheduler call builds a new scheduler with the
 * given priority.
 */
package com.galrivo.android.common.modules.reactive

import com.galrivo.android.common.reactive.Scheduler

class SchedulersModuleImpl : SchedulersModule {
    override val mainThreadScheduler: Scheduler = MainThreadScheduler()

    override fun newThreadScheduler(priority: Int): Scheduler = NewThreadScheduler(priority)
}
