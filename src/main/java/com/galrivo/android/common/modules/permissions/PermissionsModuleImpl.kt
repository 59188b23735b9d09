/*
 * Builds a new PermissionsHelper on every access; it keeps no state besides the context, so
 * nothing carries over between accesses.
 */
package com.galrivo.android.common.modules.permissions

import com.galrivo.android.common.CommonFactory
import com.galrivo.android.common.modules.permissions.helper.PermissionsHelper

class PermissionsModuleImpl : PermissionsModule {
    override val permissionsHelper: PermissionsHelper
        get() = PermissionsHelper(CommonFactory.instance.context)
}
