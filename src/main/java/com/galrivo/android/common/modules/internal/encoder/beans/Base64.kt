/*
 * Forwards to android.util.Base64; flags are that class's constants, such as NO_WRAP, and
 * malformed input makes decode throw IllegalArgumentException.
 */
package com.galrivo.android.common.modules.internal.encoder.beans

/**
 * Base64 of the Android framework.
 */
internal object Base64 {
    fun decode(text: String, flags: Int): ByteArray = android.util.Base64.decode(text, flags)

    fun encodeToString(input: ByteArray, flags: Int): String = android.util.Base64.encodeToString(input, flags)
}
