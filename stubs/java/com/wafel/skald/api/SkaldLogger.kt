// Stand-in for the skald logging library (not served): logs through android.util.Log.
package com.wafel.skald.api

import android.util.Log

interface SkaldLogger {
    fun debug(message: String)
    fun warn(message: String)
}

fun createLogger(type: Class<*>): SkaldLogger = object : SkaldLogger {
    private val tag = type.simpleName.take(23)
    override fun debug(message: String) { Log.d(tag, message) }
    override fun warn(message: String) { Log.w(tag, message) }
}
