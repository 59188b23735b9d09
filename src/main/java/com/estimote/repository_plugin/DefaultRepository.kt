/*
 * Serves data for a key by combining an upstream source with a downstream store, each passed in as
 * a function. Calling get first asks upstream whether new data exists. If it does, get fetches
 * that data and writes it downstream, falling back to a downstream read if the fetch fails.
 * Otherwise it reads downstream and falls back to fetching from upstream and writing the result
 * down.
 */
package com.estimote.repository_plugin

import com.wafel.skald.api.SkaldLogger
import com.wafel.skald.api.createLogger
import io.reactivex.Completable
import io.reactivex.Maybe
import io.reactivex.Single

class DefaultRepository<in KEY : Any, DATA_MODEL : Any>(
    private val upstreamFetch: (KEY) -> Single<DATA_MODEL>,
    private val upstreamHasNewData: (KEY) -> Single<Boolean>,
    private val downstreamRead: (KEY) -> Maybe<DATA_MODEL>,
    private val downstreamWrite: (KEY, DATA_MODEL) -> Completable
) : Repository<KEY, DATA_MODEL> {

    private val logger: SkaldLogger = createLogger(DefaultRepository::class.java)

    override fun get(key: KEY): Single<DATA_MODEL> {
        // A failed new-data check is treated as false, so get tries the downstream path rather
        // than failing the whole call.
        return checkIfUpstreamHasNewData(key)
            .onErrorReturn { false }
            .flatMap { hasNewData ->
                if (hasNewData) {
                    fetchDataFromUpstream(key)
                        .thenWriteItToDownstream(key)
                        .onErrorReadDataFromDownstream(key)
                } else {
                    readDataFromDownstream(key)
                        .onErrorFetchDataFromUpstream(key)
                }
            }
    }

    private fun readDataFromDownstream(key: KEY): Single<DATA_MODEL> {
        return downstreamRead.invoke(key)
            .toSingle()
            .doOnError { logger.debug("Unable to read data from the downstream.") }
    }

    private fun checkIfUpstreamHasNewData(key: KEY): Single<Boolean> {
        return upstreamHasNewData.invoke(key)
            .doOnError { logger.debug("Unable to check if upstream has a new data.") }
    }

    private fun fetchDataFromUpstream(key: KEY): Single<DATA_MODEL> {
        return upstreamFetch.invoke(key)
            .doOnError { logger.debug("Unable to fetch data from the upstream.") }
    }

    private fun Single<DATA_MODEL>.thenWriteItToDownstream(
        key: KEY
    ): Single<DATA_MODEL> {
        return flatMap { item ->
            downstreamWrite.invoke(key, item)
                .doOnError { logger.debug("Unable to write data to the downstream.") }
                .onErrorResumeNext { Completable.complete() }
                .andThen(Single.just(item))
        }
    }

    private fun Single<DATA_MODEL>.onErrorReadDataFromDownstream(key: KEY): Single<DATA_MODEL> {
        return onErrorResumeNext { readDataFromDownstream(key) }
    }

    private fun Single<DATA_MODEL>.onErrorFetchDataFromUpstream(key: KEY): Single<DATA_MODEL> {
        return onErrorResumeNext {
            // If this fetch also fails, its error is the one get emits.
            fetchDataFromUpstream(key).thenWriteItToDownstream(key)
        }
    }
}
