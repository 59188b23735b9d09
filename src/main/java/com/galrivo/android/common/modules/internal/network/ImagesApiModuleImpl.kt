/*
 * Builds the images interface once, with Observable results and the image converter factory in
 * place of JSON conversion.
 */
package com.galrivo.android.common.modules.internal.network

import com.galrivo.android.common.CommonFactory
import com.galrivo.android.common.factory.provideSingleton
import com.galrivo.android.common.modules.internal.network.adapter.reactive.ObservableCallAdapterFactory
import com.galrivo.android.common.modules.internal.network.api.ImagesApi
import com.galrivo.android.common.modules.internal.network.parser.images.ImageConverterFactory
import retrofit2.Retrofit

/**
 * Images are fetched by their full url, with the unauthorized client and its cache.
 */
class ImagesApiModuleImpl : ImagesApiModule {
    override val imagesApi: ImagesApi by provideSingleton {
        Retrofit.Builder()
            .baseUrl(CommonFactory.instance.networkConfig.apiUrl)
            .client(CommonFactory.instance.apiUnauthorizedOkHttpBuilder().build())
            .addCallAdapterFactory(ObservableCallAdapterFactory.create())
            .addConverterFactory(ImageConverterFactory.create())
            .build()
            .create(ImagesApi::class.java)
    }
}
