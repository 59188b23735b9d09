package com.galrivo.android.location.modules.location.service

import com.galrivo.android.common.reactive.Emitter

/**
 * Lambda forwarding roll changes to the emitter.
 */
internal class RollChangesLambda(private val emitter: Emitter<in Float>) : (Number) -> Unit
{
    override fun invoke(p1: Number) {
        // Narrows any numeric reading to Float before emitting.
        emitter.onNext(p1.toFloat())
    }
}
