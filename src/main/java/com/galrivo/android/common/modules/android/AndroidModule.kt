/*
 * System services the SDK's modules use, taken from the shared context.
 */
package com.galrivo.android.common.modules.android

import android.app.AlarmManager
import android.view.LayoutInflater

interface AndroidModule {
    val layoutInflater: LayoutInflater
    val alarmManager: AlarmManager
}
