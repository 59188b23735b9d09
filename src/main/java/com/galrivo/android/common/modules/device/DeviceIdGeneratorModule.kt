/*
 * Contract exposing one string id for the device to other modules.
 */
package com.galrivo.android.common.modules.device

interface DeviceIdGeneratorModule {
    val deviceUuid: String
}
