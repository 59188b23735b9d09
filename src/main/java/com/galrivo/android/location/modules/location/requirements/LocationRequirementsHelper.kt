/*
 * Exposes three ways to check positioning's prerequisites: as an observable, as a true or false
 * answer, or as an assertion.
 */
package com.galrivo.android.location.modules.location.requirements

import com.galrivo.android.common.reactive.Observable

/**
 * Checks what positioning needs: Bluetooth LE, the permissions, Bluetooth on and location on.
 */
interface LocationRequirementsHelper {
    /**
     * The foreground service starts radio sync only after this completes. Its error goes through
     * getErrorFromThrowable.
     */
    fun require(): Observable<Unit>

    fun areRequirementsMatched(): Boolean

    fun assertRequirements()
}
