/*
 * Holds an optional BSSID regex, compiled lazily once, for testing BSSIDs.
 */
package com.galrivo.android.common.model

import java.util.regex.Pattern
import java.util.regex.PatternSyntaxException

data class BeaconRegex(
    val bssidRegex: String? = null
) {
    val compiledBssidPattern: Pattern? by lazy {
        bssidRegex?.let { regex ->
            try {
                Pattern.compile(regex)
            } catch (e: PatternSyntaxException) {
                null
            }
        }
    }

    /**
     * Null when the regex is absent or fails to compile; otherwise whether any substring matches,
     * since find is not anchored.
     */
    fun isKnownBssid(bssid: String): Boolean? =
        compiledBssidPattern?.let { pattern ->
            pattern.matcher(bssid)?.find()
        }

}
