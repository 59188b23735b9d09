package com.galrivo.android.common.extensions

/**
 * Iterates over list without creating iterator.
 */
inline fun <T> List<T>.forEachWithoutAllocations(action: (T) -> Unit) {
    // The bound is read once, so elements appended during iteration are not visited.
    val last = lastIndex
    var index = 0

    while (index <= last) {
        // getOrNull skips an index that falls outside a list that shrank during iteration, and
        // also skips null elements.
        getOrNull(index)?.let {
            action(it)
        }

        // Breaking at the last index stops before index += 1, so the counter cannot overflow when
        // lastIndex is Int.MAX_VALUE.
        if (index == last) {
            break
        }

        index += 1
    }
}

/**
 * Iterates over list without creating iterator.
 */
inline fun <T> List<T>.forEachWithoutAllocationsIndexed(action: (Int, T) -> Unit) {
    val last = lastIndex
    var index = 0

    while (index <= last) {
        getOrNull(index)?.let {
            action(index, it)
        }

        if (index == last) {
            break
        }

        index += 1
    }
}

/**
 * Iterates over list in reverse order without creating iterator.
 */
inline fun <T> List<T>.forEachWithoutAllocationsReverse(action: (T) -> Unit) {
    // An empty list gives lastIndex -1, so the loop never runs.
    var index = lastIndex

    while (index >= 0) {
        getOrNull(index)?.let {
            action(it)
        }

        if (index == 0) {
            break
        }

        index -= 1
    }
}

/**
 * Iterates over list in reverse order without creating iterator.
 */
inline fun <T> List<T>.forEachWithoutAllocationsIndexedReverse(action: (Int, T) -> Unit) {
    var index = lastIndex

    while (index >= 0) {
        getOrNull(index)?.let {
            action(index, it)
        }

        if (index == 0) {
            break
        }

        index -= 1
    }
}
