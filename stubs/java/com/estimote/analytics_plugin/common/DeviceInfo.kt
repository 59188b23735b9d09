// Stand-in for the Estimote analytics plugin (not served): the device that analytics describe.
package com.estimote.analytics_plugin.common

data class DeviceInfo(
    val appPackageName: String,
    val deviceUniqueId: String,
    val deviceModel: String,
    val platform: String
)
