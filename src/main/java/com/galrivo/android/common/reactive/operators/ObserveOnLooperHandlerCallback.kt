/*
 * Singleton function that takes a Handler and does nothing with it.
 */
package com.galrivo.android.common.reactive.operators

import android.os.Handler

internal object ObserveOnLooperHandlerCallback : (Handler) -> Unit {
    override fun invoke(handler: Handler) {
        // no-op
    }
}
