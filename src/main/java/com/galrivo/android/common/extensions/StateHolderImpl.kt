/*
 * Keeps named values for a screen across instance-state saving. get looks in the in-memory map,
 * then the last saved or restored Bundle, then the default, and caches the result in the map.
 * Restoring only keeps the Bundle, so values are read from it on first get.
 */
package com.galrivo.android.common.extensions

import android.os.Bundle
import android.os.Parcelable
import java.io.Serializable

class StateHolderImpl : StateHolder {

    var savedBundle: Bundle? = null

    val objectsMap: MutableMap<String, Any?> = mutableMapOf()

    override fun saveInstanceState(bundle: Bundle?): Bundle? {
        savedBundle = bundle

        bundle?.let {
            for ((key, value) in objectsMap) {
                // Null values and unlisted types are skipped; Parcelable is tested before
                // Serializable, so a class that is both is stored as Parcelable.
                when (value) {
                    is String -> bundle.putString(key, value)
                    is Int -> bundle.putInt(key, value)
                    is Float -> bundle.putFloat(key, value)
                    is Double -> bundle.putDouble(key, value)
                    is Parcelable -> bundle.putParcelable(key, value)
                    is Serializable -> bundle.putSerializable(key, value)
                    is Boolean -> bundle.putBoolean(key, value)
                }
            }
        }

        return bundle
    }

    override fun restoreInstanceState(bundle: Bundle?): Bundle? {
        savedBundle = bundle
        return bundle
    }

    @Suppress("UNCHECKED_CAST")
    override fun <T> get(name: String, defaultInitializer: () -> T): T {
        // A null cached in the map falls through to the Bundle and then the default.
        val value = objectsMap[name] ?: savedBundle?.get(name) ?: defaultInitializer()
        objectsMap[name] = value
        return value as T
    }

    override fun <T> put(name: String, value: T?) {
        objectsMap[name] = value
    }
}
