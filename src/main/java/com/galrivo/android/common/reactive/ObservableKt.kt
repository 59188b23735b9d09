/*
 * Defines default callbacks and Observable extensions that unwrap notifications, flatten or map
 * emitted lists, and drop null items.
 */
@file:JvmName("ObservableKt")

package com.galrivo.android.common.reactive

import com.galrivo.android.common.reactive.exceptions.OnErrorNotImplementedException
import com.galrivo.android.common.reactive.operators.DematerializeObservable
import com.galrivo.android.common.reactive.operators.UngroupItemsObservable

internal val onNextUnit: (Any?) -> Unit = {}
/**
 * The default error callback rethrows the error wrapped, so an unhandled error surfaces as an
 * exception.
 */
internal val onErrorUnit: (Throwable) -> Unit = { throw OnErrorNotImplementedException("OnError action was not implemented", it) }
internal val onCompleteUnit: () -> Unit = {}

fun <T> Observable<Notification<T>>.dematerialize(): Observable<T> = DematerializeObservable(this)

fun <T> Observable<List<T>>.ungroupItems(): Observable<T> = UngroupItemsObservable(this)

fun <T, N> Observable<List<T>>.mapList(mapFunction: (T) -> N) = map { it.map { item -> mapFunction(item) } }

/**
 * Nulls are filtered out first, so the !! cast cannot throw.
 */
fun <T> Observable<T>.filterNotNull() = filter { it != null }.map { it!! }
