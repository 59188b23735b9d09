package com.galrivo.android.common.modules.android

import android.view.LayoutInflater

interface AndroidModule {
    val layoutInflater: LayoutInflater
}
