/*
 * Builds read-only property delegates that fetch a named extra from the activity's intent. Each
 * factory wraps one typed Intent getter in a lambda, and IntentDelegate calls that lambda on every
 * property read. Nothing is cached, so the intent must be in place before the property is first
 * read.
 */
package com.galrivo.android.common.extensions

import android.app.Activity
import android.os.Bundle
import java.io.Serializable
import kotlin.properties.ReadOnlyProperty
import kotlin.reflect.KProperty

// Intent extensions for activities

fun <T : Serializable> Activity.intentExtraSerializable(name: String) =
    IntentDelegate(name) { intent.getSerializableExtra(name) as T }

/**
 * Casts the raw Serializable extra to R unchecked, then passes it through conversion to produce T.
 */
fun <R : Serializable, T> Activity.intentExtraSerializable(name: String, conversion: (R) -> T) =
    IntentDelegate(name) { conversion(intent.getSerializableExtra(name) as R) }

fun Activity.intentExtraBooleanArray(name: String) =
    IntentDelegate(name) { intent.getBooleanArrayExtra(name) }

fun Activity.intentExtraByteArray(name: String) =
    IntentDelegate(name) { intent.getByteArrayExtra(name) }

/**
 * When the extra is absent, the Boolean, Int and Float variants return defaultValue; the array,
 * Bundle and String variants return null.
 */
fun Activity.intentExtraBoolean(name: String, defaultValue: Boolean) =
    IntentDelegate(name) { intent.getBooleanExtra(name, defaultValue) }

fun Activity.intentExtraBundle(name: String) =
    IntentDelegate(name) { intent.getBundleExtra(name) }

fun Activity.intentExtraString(name: String) =
    IntentDelegate(name) { intent.getStringExtra(name) }

fun Activity.intentIntExtra(name: String, defaultValue: Int) =
    IntentDelegate(name) { intent.getIntExtra(name, defaultValue) }

fun Activity.intentFloatExtra(name: String, defaultValue: Float) =
    IntentDelegate(name) { intent.getFloatExtra(name, defaultValue) }

/**
 * Reads the activity's intent extra on each access.
 */
class IntentDelegate<T>(val name: String, private val read: () -> T) : ReadOnlyProperty<Activity, T> {
    /**
     * Calls read on every access, so a later setIntent shows up on the next read.
     */
    override fun getValue(thisRef: Activity, property: KProperty<*>): T = read()
}
