// Stand-in for the Estimote cloud plugin (not served): the device description sent with cloud calls.
package com.estimote.cloud_plugin.common.info

import android.content.Context
import android.os.Build
import android.provider.Settings
import com.estimote.cloud_plugin.api.DeviceInfo

class CommonDeviceInfoProvider {
    fun provideGeneralInfo(context: Context) = DeviceInfo(
        appPackageName = context.packageName,
        deviceUniqueId = Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID) ?: "unknown",
        deviceModel = Build.MODEL ?: "unknown",
        platform = "Android"
    )
}
