/*
 * Optional notification texts; each field defaults to null.
 */
package com.galrivo.android.common.sdk.model.proximity

data class GalrivoNotificationInfo(
    val title: String? = null,
    val description: String? = null,
    val url: String? = null,
    val image: String? = null
)
