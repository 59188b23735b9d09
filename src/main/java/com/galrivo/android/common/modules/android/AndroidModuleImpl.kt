/*
 * Both getters look up CommonFactory's component on every read and cache nothing. After
 * CommonFactory.reset, they use the new component's context.
 */
package com.galrivo.android.common.modules.android

import android.app.AlarmManager
import android.content.Context
import android.view.LayoutInflater
import com.galrivo.android.common.CommonFactory

class AndroidModuleImpl : AndroidModule {
    override val layoutInflater: LayoutInflater
        get() = LayoutInflater.from(CommonFactory.instance.context)

    override val alarmManager: AlarmManager
        get() = CommonFactory.instance.context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
}
