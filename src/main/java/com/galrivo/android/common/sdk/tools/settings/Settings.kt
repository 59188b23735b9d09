/*
 * Gives typed, key-bound access to values kept in a SettingsStorage. Subclasses declare inner
 * entries, and each entry reads and writes one value type under its key through the enclosing
 * Settings' storage. isSet and remove work the same way for every kind of entry. getOrDefault
 * returns the caller's default when the key is absent. JsonEntry stores objects as JSON strings,
 * using the mapper from CommonFactory.
 */
package com.galrivo.android.common.sdk.tools.settings

import com.fasterxml.jackson.core.JsonProcessingException
import com.galrivo.android.common.CommonFactory
import com.galrivo.android.common.sdk.tools.settings.source.SettingsStorage
import java.io.IOException

abstract class Settings(val settingsStorage: SettingsStorage) {

    /**
     * The class is inner, so every entry uses the settingsStorage of the Settings instance that
     * created it.
     */
    abstract inner class Entry<T>(internal val key: String) {

        abstract fun getOrDefault(defValue: T): T
        abstract fun set(value: T)

        /**
         * This checks only whether the key is present, so a stored value equal to the default
         * still counts as set.
         */
        val isSet: Boolean
            get() = settingsStorage.contains(key)

        fun remove() {
            settingsStorage.remove(key)
        }
    }

    inner class StringEntry(key: String) : Entry<String>(key) {

        public override fun set(value: String) {
            settingsStorage.putString(key, value)
        }

        /**
         * getString's return type allows null; in that case defValue is returned instead.
         */
        override fun getOrDefault(defValue: String): String =
                settingsStorage.getString(key, defValue) ?: defValue

        /**
         * Passing null as the default makes an absent key read as null instead of a fallback
         * value.
         */
        val orNull: String?
            get() = settingsStorage.getString(key, null)
    }

    inner class BooleanEntry(key: String) : Entry<Boolean>(key) {

        public override fun set(value: Boolean) {
            settingsStorage.putBoolean(key, value)
        }

        override fun getOrDefault(defValue: Boolean): Boolean {
            return settingsStorage.getBoolean(key, defValue)
        }
    }

    inner class LongEntry(key: String) : Entry<Long>(key) {

        public override fun set(value: Long) {
            settingsStorage.putLong(key, value)
        }

        override fun getOrDefault(defValue: Long): Long =
                settingsStorage.getLong(key, defValue)
    }

    inner class StringSetEntry(key: String) : Entry<Set<String>?>(key) {

        public override fun set(value: Set<String>?) {
            settingsStorage.putStringSet(key, value)
        }

        override fun getOrDefault(defValue: Set<String>?): Set<String>? =
                settingsStorage.getStringSet(key, defValue)
    }

    inner class IntEntry(key: String) : Entry<Int>(key) {

        public override fun set(value: Int) {
            settingsStorage.putInt(key, value)
        }

        override fun getOrDefault(defValue: Int): Int =
                settingsStorage.getInt(key, defValue)

        /**
         * Reads the current value, or defValue if the key is absent, then adds one, stores the
         * result and returns it. For example, with no stored value and defValue 0, it stores and
         * returns 1, and Int.MAX_VALUE wraps round to Int.MIN_VALUE.
         */
        fun increment(defValue: Int): Int =
                getOrDefault(defValue).inc()
                        .also { set(it) }
    }

    inner class FloatEntry(key: String) : Entry<Float>(key) {

        public override fun set(value: Float) {
            settingsStorage.putFloat(key, value)
        }

        override fun getOrDefault(defValue: Float): Float =
                settingsStorage.getFloat(key, defValue)
    }

    /**
     * objectClass tells the reader which type to build, because T is erased at runtime.
     */
    inner class JsonEntry<T>(key: String, private val objectClass: Class<T>) : Entry<T?>(key) {
        private val objectMapper = CommonFactory.getInstance().getJsonMapper()

        public override fun set(value: T?) {
            // Setting null removes the key, so isSet becomes false and getOrDefault then returns
            // the default.
            if (value != null) {
                try {
                    // If serialization throws JsonProcessingException, nothing is written and the
                    // previous stored value stays.
                    settingsStorage.putString(key, objectMapper.writeValueAsString(value))
                } catch (ignored: JsonProcessingException) {
                }
            } else {
                settingsStorage.remove(key)
            }
        }

        override fun getOrDefault(defValue: T?): T? {
            // An absent key returns defValue without any parsing.
            val json = settingsStorage.getString(key, null)
            json?.let {
                var result: T? = defValue
                try {
                    // Malformed JSON, or JSON that does not map onto objectClass, throws an
                    // IOException (JsonProcessingException is a subclass of it), so result keeps
                    // defValue.
                    result = objectMapper.readerFor(objectClass).readValue<T>(it)
                } catch (ignored: IOException) {
                }
                return result
            } ?: return defValue
        }
    }
}
