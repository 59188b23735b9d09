/*
 * Keyed lookup whose result arrives as a Single, so it may fail.
 */
package com.estimote.repository_plugin

import io.reactivex.Single

/**
 * Gives the data stored under a key, wherever the repository keeps it.
 */
interface Repository<in KEY, DATA_MODEL> {
    operator fun get(key: KEY): Single<DATA_MODEL>
}
