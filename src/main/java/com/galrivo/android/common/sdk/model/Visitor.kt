package com.galrivo.android.common.sdk.model

/**
 * A visitor of the buildings; the id is given by the platform when the visitor is registered.
 */
data class Visitor(
    val id: String? = null
)
