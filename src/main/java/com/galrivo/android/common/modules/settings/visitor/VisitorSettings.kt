/*
 * Typed entries over one storage: a string, a boolean, a Visitor mapped to JSON, and an integer.
 */
package com.galrivo.android.common.modules.settings.visitor

import com.galrivo.android.common.sdk.model.Visitor
import com.galrivo.android.common.sdk.tools.settings.Settings
import com.galrivo.android.common.sdk.tools.settings.source.SettingsStorage

/**
 * The visitor's id given at registration, whether registration is on, and the visitor data last
 * registered with its hash.
 */
class VisitorSettings(settingsStorage: SettingsStorage) : Settings(settingsStorage) {
    /**
     * These key strings name the stored values, so renaming one leaves any existing value behind
     * under the old key.
     */
    val visitorId = StringEntry("visitor_id")
    val visitorRegistrationEnabled = BooleanEntry("visitor_registration_enabled")
    val visitorData = JsonEntry("visitor_data", Visitor::class.java)
    val visitorDataHash = IntEntry("visitor_data_hash")
}
