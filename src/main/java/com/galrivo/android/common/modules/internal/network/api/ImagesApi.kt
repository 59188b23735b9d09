/*
 * Declares an image GET whose whole address comes from the argument instead of a fixed path.
 */
package com.galrivo.android.common.modules.internal.network.api

import com.galrivo.android.common.model.Image
import com.galrivo.android.common.reactive.Observable
import retrofit2.http.GET
import retrofit2.http.Url

interface ImagesApi {
    @GET
    fun getImage(@Url url: String): Observable<Image>
}
