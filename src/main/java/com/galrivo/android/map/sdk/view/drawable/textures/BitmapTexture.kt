/*
 * Each read of newBitmap makes an immutable ARGB_8888 copy, so the held bitmap is never handed
 * out.
 */
package com.galrivo.android.map.sdk.view.drawable.textures

import android.graphics.Bitmap

/**
 * A texture made from a bitmap; every read of [newBitmap] gives a copy that the reader may
 * recycle.
 */
class BitmapTexture(val id: String, private val bitmap: Bitmap) {
    val newBitmap: Bitmap
        get() = bitmap.copy(Bitmap.Config.ARGB_8888, false)
}
