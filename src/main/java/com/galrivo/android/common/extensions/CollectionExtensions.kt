/*
 * Sums a Float computed per element; an empty collection yields 0f.
 */
package com.galrivo.android.common.extensions

inline fun <T> Collection<T>.sumByFloat(value: (T) -> Float): Float {
    var sum = 0f
    for (element in this) {
        sum += value(element)
    }
    return sum
}
