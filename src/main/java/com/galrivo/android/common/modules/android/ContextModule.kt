/*
 * Gives the Android Context that SDK modules build their services from.
 */
package com.galrivo.android.common.modules.android

import android.content.Context

interface ContextModule {
    val context: Context
}
