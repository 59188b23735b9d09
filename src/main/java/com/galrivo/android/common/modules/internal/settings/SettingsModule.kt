/*
 * Contract exposing the visitor settings store to other modules.
 */
package com.galrivo.android.common.modules.internal.settings

import com.galrivo.android.common.modules.settings.visitor.VisitorSettings

interface SettingsModule {
    val visitorSettings: VisitorSettings
}
