package com.galrivo.android.common.modules.threading

import com.galrivo.android.common.factory.provideSingleton
import java.util.concurrent.Executor
import java.util.concurrent.Executors

class ThreadingModuleImpl : ThreadingModule {
    override val cachedExecutor: Executor by provideSingleton { Executors.newCachedThreadPool() }
    override val networkExecutor: Executor by provideSingleton { NetworkExecutor() }
}
