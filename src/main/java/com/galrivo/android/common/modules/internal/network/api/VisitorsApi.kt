/*
 * Declares visitor registration: the visitor goes out as the JSON body, and the answer is read
 * back as a Visitor.
 */
package com.galrivo.android.common.modules.internal.network.api

import com.galrivo.android.common.reactive.Observable
import com.galrivo.android.common.sdk.model.Visitor
import retrofit2.http.Body
import retrofit2.http.POST

interface VisitorsApi {
    /**
     * Registers the visitor's data; the answer carries the id that the platform gave.
     */
    @POST("visitors")
    fun registerVisitor(@Body visitor: Visitor): Observable<Visitor>
}
