/*
 * Reads GalrivoSdk.applicationContext on every access and never caches it; until it is set, each
 * read throws IllegalStateException.
 */
package com.galrivo.android.common.modules.android

import android.content.Context
import com.galrivo.android.common.sdk.GalrivoSdk

/**
 * The application context that GalrivoSdk.initContext received.
 */
class ContextModuleImpl : ContextModule {
    override val context: Context
        get() = GalrivoSdk.applicationContext ?: throw IllegalStateException("GalrivoSdk.initContext() was not called")
}
