/*
 * Contract for resettable objects exposing a stream of reset events.
 */
package com.galrivo.android.common.factory

import com.galrivo.android.common.reactive.Observable

interface Factory {
    fun resetEvents(): Observable<Unit>
    fun reset()
}
