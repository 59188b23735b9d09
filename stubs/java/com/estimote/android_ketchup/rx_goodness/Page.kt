// Stand-in for Estimote's android_ketchup helpers (not served): reading every page of a paged call.
package com.estimote.android_ketchup.rx_goodness

import io.reactivex.Single

data class Page<T>(val pageNumber: Int, val totalPages: Int, val data: T)

/** Fetches the first page of the range, then the rest of the pages it announces, in order. */
fun <T> IntRange.paginate(fetchPage: (Int) -> Single<Page<List<T>>>): Single<List<T>> =
    fetchPage(first).flatMap { firstPage ->
        val lastPage = minOf(firstPage.totalPages, last)
        Single.concat((first + 1..lastPage).map(fetchPage))
            .toList()
            .map { pages -> firstPage.data + pages.flatMap { it.data } }
    }
