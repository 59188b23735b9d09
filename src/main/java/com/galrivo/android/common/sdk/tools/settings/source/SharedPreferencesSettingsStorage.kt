/*
 * Implements SettingsStorage on one SharedPreferences file opened in the constructor. Each put or
 * remove opens an editor, makes one change and calls apply, and each get returns the stored value
 * or the default.
 */
package com.galrivo.android.common.sdk.tools.settings.source

import android.content.Context
import android.content.SharedPreferences

/**
 * Settings kept in the app's shared preferences file of the given name.
 */
class SharedPreferencesSettingsStorage(context: Context, name: String) : SettingsStorage {

    /**
     * MODE_PRIVATE keeps the file readable only by this app.
     */
    private val preferences: SharedPreferences = context.getSharedPreferences(name, Context.MODE_PRIVATE)

    override fun contains(key: String) = preferences.contains(key)

    /**
     * apply updates the in-memory preferences at once and writes to disk in the background, so a
     * get that follows sees the change.
     */
    override fun remove(key: String) = preferences.edit().remove(key).apply()

    /**
     * As with SharedPreferences, putting null removes the key.
     */
    override fun putString(key: String, value: String?) = preferences.edit().putString(key, value).apply()

    override fun getString(key: String, defValue: String?): String? = preferences.getString(key, defValue)

    override fun putBoolean(key: String, value: Boolean) = preferences.edit().putBoolean(key, value).apply()

    override fun getBoolean(key: String, defValue: Boolean) = preferences.getBoolean(key, defValue)

    override fun putLong(key: String, value: Long) = preferences.edit().putLong(key, value).apply()

    override fun getLong(key: String, defValue: Long) = preferences.getLong(key, defValue)

    override fun putInt(key: String, value: Int) = preferences.edit().putInt(key, value).apply()

    override fun getInt(key: String, defValue: Int) = preferences.getInt(key, defValue)

    override fun putFloat(key: String, value: Float) = preferences.edit().putFloat(key, value).apply()

    override fun getFloat(key: String, defValue: Float) = preferences.getFloat(key, defValue)

    override fun putStringSet(key: String, value: Set<String>?) = preferences.edit().putStringSet(key, value).apply()

    /**
     * SharedPreferences requires that callers do not modify the returned set.
     */
    override fun getStringSet(key: String, defValue: Set<String>?): Set<String>? = preferences.getStringSet(key, defValue)
}
