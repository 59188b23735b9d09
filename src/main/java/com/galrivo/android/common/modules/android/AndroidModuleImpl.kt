package com.galrivo.android.common.modules.android

import android.view.LayoutInflater
import com.galrivo.android.common.CommonFactory

class AndroidModuleImpl : AndroidModule {
    override val layoutInflater: LayoutInflater
        get() = LayoutInflater.from(CommonFactory.instance.context)
}
