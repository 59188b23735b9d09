/*
 * Exception that carries the missing permission both as a field and in its message.
 */
package com.galrivo.android.common.sdk.exceptions

class MissingPermissionException(val permission: String) : Exception("'$permission' permission is missing")
