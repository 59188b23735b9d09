package com.galrivo.android.location.modules.location.service

import com.galrivo.android.common.reactive.Emitter

/**
 * Lambda forwarding heading changes to the emitter.
 */
internal class HeadingChangesLambda(private val emitter: Emitter<in Float>) : (Number) -> Unit
{
    override fun invoke(p1: Number) {

        // Narrows any numeric reading to Float, so Double inputs lose precision.
        emitter.onNext(p1.toFloat())
    }
}
