package com.galrivo.android.common.sdk.listeners.group

/**
 * A group of [com.galrivo.android.common.sdk.listeners.generic.Action1] listeners that receive
 * the same values.
 */
interface Action1Group<T>
