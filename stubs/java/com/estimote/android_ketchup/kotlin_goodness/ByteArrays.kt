// Stand-in for Estimote's android_ketchup helpers (not served).
package com.estimote.android_ketchup.kotlin_goodness

fun ByteArray.toHexString(): String = joinToString("") { "%02x".format(it) }
