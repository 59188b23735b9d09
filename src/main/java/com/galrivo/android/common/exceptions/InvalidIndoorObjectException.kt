/*
 * Plain Exception subclass carrying only a message, with no cause.
 */
package com.galrivo.android.common.exceptions

class InvalidIndoorObjectException(message: String) : Exception(message)
