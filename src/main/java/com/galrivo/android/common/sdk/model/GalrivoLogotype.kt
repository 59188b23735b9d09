/*
 * Holds a logotype's uuid, optional name, and original and thumb strings.
 */
package com.galrivo.android.common.sdk.model

data class GalrivoLogotype(
    val uuid: String,
    val name: String?,
    val original: String,
    val thumb: String
)
