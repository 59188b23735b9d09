/*
 * Hashes text with MD5 and formats the digest as hex.
 */
package com.galrivo.android.common.modules.internal.encoder.beans

import java.security.MessageDigest
import java.security.NoSuchAlgorithmException

/**
 * MD5 digest of a string's UTF-8 bytes, as 32 lowercase hex digits.
 */
class MD5 {

    @Throws(MD5UnavailableException::class)
    fun md5(text: String): String {
        // A new MessageDigest on each call keeps calls on different threads from sharing digest
        // state.
        val digest = try {
            MessageDigest.getInstance("MD5")
        } catch (e: NoSuchAlgorithmException) {
            throw MD5UnavailableException(e)
        }
        // Each signed byte prints as two unsigned hex digits, so -1 gives ff and 10 gives 0a; 16
        // bytes give 32 characters.
        return digest.digest(text.toByteArray(Charsets.UTF_8)).joinToString("") { "%02x".format(it) }
    }

    class MD5UnavailableException(cause: Throwable) : Exception(cause)
}
