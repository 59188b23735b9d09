/*
 * Immutable sign-in data holding the application id, email and password, compared by value.
 */
package com.galrivo.android.common.sdk.model

data class SignInRequest(
    val applicationId: String,
    val email: String,
    val password: String
)
