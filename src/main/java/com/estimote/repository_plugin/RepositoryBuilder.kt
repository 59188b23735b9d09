/*
 * buildRepository applies the block to a fresh builder and builds at once, so a missing part fails
 * at that call, not at the first get. The block fills two sub-builders through withUpstream and
 * withDownstream. build then hands all four lambdas to DefaultRepository.
 */
package com.estimote.repository_plugin

import io.reactivex.Completable
import io.reactivex.Maybe
import io.reactivex.Single

/**
 * Builds a [DefaultRepository] from an upstream (fetcher and new-data checker) and a downstream
 * (reader and writer):
 *
 *     buildRepository<Key, Data> {
 *         withUpstream { fetcher { key -> ... }; hasNewDataChecker { key -> ... } }
 *         withDownstream { reader { key -> ... }; writer { key, data -> ... } }
 *     }
 */
fun <KEY : Any, DATA_MODEL : Any> buildRepository(
    block: RepositoryBuilder<KEY, DATA_MODEL>.() -> Unit
): Repository<KEY, DATA_MODEL> = RepositoryBuilder<KEY, DATA_MODEL>().apply(block).build()

/**
 * The constructor is internal, so outside this module a builder comes only from buildRepository.
 */
class RepositoryBuilder<KEY : Any, DATA_MODEL : Any> internal constructor() {

    private val upstream = UpstreamBuilder<KEY, DATA_MODEL>()
    private val downstream = DownstreamBuilder<KEY, DATA_MODEL>()

    // Calling withUpstream again runs the block on the same builder: parts set earlier stay, and a
    // part set again replaces the old one.
    fun withUpstream(block: UpstreamBuilder<KEY, DATA_MODEL>.() -> Unit) = upstream.block()

    fun withDownstream(block: DownstreamBuilder<KEY, DATA_MODEL>.() -> Unit) = downstream.block()

    // Checks fetcher, checker, reader and writer in that order and throws for the first one
    // missing. An empty block fails on the fetcher.
    internal fun build() = DefaultRepository(
        upstream.fetcher ?: throw IllegalStateException("The upstream needs a fetcher."),
        upstream.hasNewDataChecker ?: throw IllegalStateException("The upstream needs a new data checker."),
        downstream.reader ?: throw IllegalStateException("The downstream needs a reader."),
        downstream.writer ?: throw IllegalStateException("The downstream needs a writer.")
    )

    class UpstreamBuilder<KEY : Any, DATA_MODEL : Any> internal constructor() {
        internal var fetcher: ((KEY) -> Single<DATA_MODEL>)? = null
        internal var hasNewDataChecker: ((KEY) -> Single<Boolean>)? = null

        fun fetcher(fetch: (KEY) -> Single<DATA_MODEL>) {
            fetcher = fetch
        }

        fun hasNewDataChecker(check: (KEY) -> Single<Boolean>) {
            hasNewDataChecker = check
        }
    }

    class DownstreamBuilder<KEY : Any, DATA_MODEL : Any> internal constructor() {
        internal var reader: ((KEY) -> Maybe<DATA_MODEL>)? = null
        internal var writer: ((KEY, DATA_MODEL) -> Completable)? = null

        fun reader(read: (KEY) -> Maybe<DATA_MODEL>) {
            reader = read
        }

        fun writer(write: (KEY, DATA_MODEL) -> Completable) {
            writer = write
        }
    }
}
