/*
 * Sealed base for property delegates reading and writing Component-held values.
 */
package com.galrivo.android.common.factory

import kotlin.properties.ReadWriteProperty

internal sealed class Module<T : Any>: ReadWriteProperty<Component, T>
