/*
 * Typed key-value storage contract: contains and remove work on any key, and each value type has a
 * put and a get, where every get takes a default value. String and string set values and their
 * defaults may be null.
 */
package com.galrivo.android.common.sdk.tools.settings.source

/**
 * Key-value storage behind [com.galrivo.android.common.sdk.tools.settings.Settings].
 */
interface SettingsStorage {
    fun contains(key: String): Boolean
    fun remove(key: String)
    fun putString(key: String, value: String?)
    fun getString(key: String, defValue: String?): String?
    fun putBoolean(key: String, value: Boolean)
    fun getBoolean(key: String, defValue: Boolean): Boolean
    fun putLong(key: String, value: Long)
    fun getLong(key: String, defValue: Long): Long
    fun putInt(key: String, value: Int)
    fun getInt(key: String, defValue: Int): Int
    fun putFloat(key: String, value: Float)
    fun getFloat(key: String, defValue: Float): Float
    fun putStringSet(key: String, value: Set<String>?)
    fun getStringSet(key: String, defValue: Set<String>?): Set<String>?
}
