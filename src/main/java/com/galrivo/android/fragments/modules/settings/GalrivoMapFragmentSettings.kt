/*
 * Declares three entries that the Settings base class persists through the given storage, each
 * under its string key. Renaming a key loses values stored under the old name.
 */
package com.galrivo.android.fragments.modules.settings

import com.galrivo.android.common.sdk.tools.settings.Settings
import com.galrivo.android.common.sdk.tools.settings.source.SettingsStorage

/**
 * The map the fragment showed last, and whether the missing Bluetooth Low Energy was reported.
 */
class GalrivoMapFragmentSettings(settingsStorage: SettingsStorage) : Settings(settingsStorage) {
    val lastBuildingUuid = StringEntry("last_building_uuid")
    val lastMapUuid = StringEntry("last_map_uuid")
    val bleNotSupportedCalled = BooleanEntry("ble_not_supported_called")
}
