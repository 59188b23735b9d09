/*
 * Context helpers that decode a resource bitmap, throwing when decoding returns null, and read a
 * color across API levels.
 */
package com.galrivo.android.common.extensions

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Build

@Throws(IllegalStateException::class)
fun Context.getBitmap(resourceId: Int): Bitmap {
    val options = BitmapFactory.Options()
    // Without this, BitmapFactory scales the image to the screen density.
    options.inScaled = false
    val bitmap = BitmapFactory.decodeResource(resources, resourceId, options)
    if (bitmap == null)
        throw IllegalStateException("Resource ID $resourceId could not be decoded.")
    else
        return bitmap
}

@Suppress("DEPRECATION")
fun Context.getColorCompat(id: Int): Int =
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
        resources.getColor(id, theme)
    } else {
        resources.getColor(id)
    }
