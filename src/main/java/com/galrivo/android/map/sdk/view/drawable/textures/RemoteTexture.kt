package com.galrivo.android.map.sdk.view.drawable.textures

/**
 * A texture downloaded from [url].
 */
class RemoteTexture(val id: String, val url: String)
