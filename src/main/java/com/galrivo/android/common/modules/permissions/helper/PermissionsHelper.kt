/*
 * Checks runtime permissions and throws when one is missing.
 */
package com.galrivo.android.common.modules.permissions.helper

import android.content.Context
import android.content.pm.PackageManager
import com.galrivo.android.common.sdk.exceptions.MissingPermissionException

class PermissionsHelper(private val context: Context) {

    /**
     * Returns this, so checks can be chained.
     */
    @Throws(MissingPermissionException::class)
    fun failIfNoPermission(permission: String): PermissionsHelper {
        // checkCallingOrSelfPermission also passes when an IPC caller holds the permission. A
        // chain such as failIfNoPermission(A).failIfNoPermission(B) stops at the first missing
        // one.
        if (context.checkCallingOrSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
            throw MissingPermissionException(permission)
        }
        return this
    }
}
