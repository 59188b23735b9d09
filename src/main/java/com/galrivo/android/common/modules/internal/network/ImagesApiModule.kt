/*
 * Contract exposing the Retrofit interface that downloads images.
 */
package com.galrivo.android.common.modules.internal.network

import com.galrivo.android.common.modules.internal.network.api.ImagesApi

interface ImagesApiModule {
    val imagesApi: ImagesApi
}
