/*
 * XORs a string's bytes with a repeating key and wraps the result as Base64 text. decode undoes
 * these steps in reverse order, so it needs the same key.
 */
package com.galrivo.android.common.modules.encoder.beans

import com.galrivo.android.common.modules.internal.encoder.beans.Base64

object XOR {

    fun encode(s: String, key: String): String {
        val byteArray = s.toByteArray()
        val keyByteArray = key.toByteArray()

        return base64Encode(xorWithKey(byteArray, keyByteArray))
    }

    fun decode(s: String, key: String): String {
        val byteArray = base64Decode(s)
        val keyByteArray = key.toByteArray()

        val decodedByteArray = xorWithKey(byteArray, keyByteArray)

        return String(decodedByteArray)
    }

    /**
     * The key repeats cyclically. With a three-byte key, input byte 5 is combined with key byte 5
     * % 3 = 2, and the output is as long as the input.
     */
    private fun xorWithKey(a: ByteArray, key: ByteArray): ByteArray {
        return ByteArray(a.size).apply {
            (0 until a.size).forEach {
                set(it, (a[it].toInt() xor key[it % key.size].toInt()).toByte())
            }
        }
    }

    private fun base64Decode(string: String): ByteArray {
        return Base64.decode(string, 0)
    }

    private fun base64Encode(byteArray: ByteArray): String {
        // Strips whitespace, such as line breaks the encoder may insert, so the result is one
        // continuous token.
        return Base64.encodeToString(byteArray, 0).replace("\\s".toRegex(), "")
    }
}
