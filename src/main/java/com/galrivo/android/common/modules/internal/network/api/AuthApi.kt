/*
 * Declares the sign-in request, which posts the request object as the JSON body.
 */
package com.galrivo.android.common.modules.internal.network.api

import com.galrivo.android.common.reactive.Observable
import com.galrivo.android.common.sdk.model.SignInRequest
import com.galrivo.android.common.sdk.model.Visitor
import retrofit2.http.Body
import retrofit2.http.POST

interface AuthApi {
    /**
     * Each subscription sends one POST to visitors/sign-in relative to the base URL, and the
     * answer is mapped onto SignInResponse.
     */
    @POST("visitors/sign-in")
    fun signInReactive(@Body signInRequest: SignInRequest): Observable<SignInResponse>

    /**
     * The token that configures the SDK for the signed-in visitor.
     */
    class SignInResponse(
        val token: String = "",
        val visitor: Visitor = Visitor()
    )
}
