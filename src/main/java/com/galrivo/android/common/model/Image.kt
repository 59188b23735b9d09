/*
 * Keeps only the encoded bytes; pixel memory is spent on each read and never held here.
 */
package com.galrivo.android.common.model

import android.graphics.Bitmap
import android.graphics.BitmapFactory

/**
 * Encoded image bytes; every read of [newBitmap] decodes a new bitmap, which the reader may
 * recycle.
 */
class Image(val bytes: ByteArray) {
    val newBitmap: Bitmap
        get() = BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
}
