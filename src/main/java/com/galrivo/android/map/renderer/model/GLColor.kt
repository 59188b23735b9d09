/*
 * Divides each 0..255 channel by 255, so 0x80FF0000 gives red 1, green 0, blue 0 and alpha about
 * 0.502; glColorVector orders them as RGBA.
 */
package com.galrivo.android.map.renderer.model

import android.graphics.Color

/**
 * An ARGB color as the shaders take it: red, green, blue and alpha from 0 to 1.
 */
class GLColor(color: Int) {
    val red: Float = Color.red(color) / 255f
    val green: Float = Color.green(color) / 255f
    val blue: Float = Color.blue(color) / 255f
    val alpha: Float = Color.alpha(color) / 255f

    val glColorVector: FloatArray = floatArrayOf(red, green, blue, alpha)
}
