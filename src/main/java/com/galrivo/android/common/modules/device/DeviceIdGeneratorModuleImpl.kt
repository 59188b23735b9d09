/*
 * Reads the device id from its own settings store and writes a new random UUID there only when
 * none is stored yet.
 */
package com.galrivo.android.common.modules.device

import com.galrivo.android.common.CommonFactory
import com.galrivo.android.common.factory.provideSingleton
import com.galrivo.android.common.sdk.tools.settings.source.SharedPreferencesSettingsStorage
import java.util.UUID

/**
 * A random id made on the first run and kept in the settings, so the device keeps it.
 */
class DeviceIdGeneratorModuleImpl : DeviceIdGeneratorModule {
    override val deviceUuid: String by provideSingleton {
        val storage = SharedPreferencesSettingsStorage(CommonFactory.instance.context, "galrivo_device")
        // Reading before writing, and writing only on null, keeps the first generated id for every
        // later run; the id is the hyphenated UUID string.
        storage.getString(DEVICE_UUID, null) ?: UUID.randomUUID().toString().also { storage.putString(DEVICE_UUID, it) }
    }

    private companion object {
        const val DEVICE_UUID = "device_uuid"
    }
}
