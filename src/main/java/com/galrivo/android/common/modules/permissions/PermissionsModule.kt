/*
 * Contract exposing a permission checker built on the app's context.
 */
package com.galrivo.android.common.modules.permissions

import com.galrivo.android.common.modules.permissions.helper.PermissionsHelper

interface PermissionsModule {
    val permissionsHelper: PermissionsHelper
}
