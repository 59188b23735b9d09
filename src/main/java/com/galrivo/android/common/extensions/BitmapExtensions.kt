/*
 * Runs a block with a bitmap as receiver, then recycles it.
 */
package com.galrivo.android.common.extensions

import android.graphics.Bitmap

fun Bitmap.useAndRecycle(action: Bitmap.() -> Unit) {
    action(this)
    recycle()
}
