/*
 * Creates the visitor settings once through provideSingleton, backed by their own preferences
 * store named galrivo_visitor. CommonFactory must hold a context at the first access.
 */
package com.galrivo.android.common.modules.internal.settings

import com.galrivo.android.common.CommonFactory
import com.galrivo.android.common.factory.provideSingleton
import com.galrivo.android.common.modules.settings.visitor.VisitorSettings
import com.galrivo.android.common.sdk.tools.settings.source.SharedPreferencesSettingsStorage

class SettingsModuleImpl : SettingsModule {
    override val visitorSettings by provideSingleton {
        VisitorSettings(SharedPreferencesSettingsStorage(CommonFactory.instance.context, "galrivo_visitor"))
    }
}
