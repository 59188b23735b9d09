/*
 * Pairs a string key with a value that may be null.
 */
package com.galrivo.android.common.modules.internal.network.interceptors

data class KeyValue(val key: String, val value: String?)
