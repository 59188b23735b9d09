package com.galrivo.android.common.modules.internal.network

import com.galrivo.android.common.modules.internal.network.api.AuthApi
import com.galrivo.android.common.modules.internal.network.api.BuildingsApi
import com.galrivo.android.common.modules.internal.network.api.LogosApi

interface TrafficApiModule {
    val buildingsApi: BuildingsApi
    val logosApi: LogosApi
    val authApi: AuthApi
}
