/*
 * Declares the sprite sheet request. The size becomes a query parameter, so 64 gives
 * logos/sprite-sheets?size=64 under the base URL.
 */
package com.galrivo.android.common.modules.internal.network.api

import com.galrivo.android.common.model.icons.sprites.SpriteSheet
import com.galrivo.android.common.reactive.Observable
import retrofit2.http.GET
import retrofit2.http.Query

interface LogosApi {
    /**
     * Sprite sheets of the account's icons, each icon [sizePx] pixels square.
     */
    @GET("logos/sprite-sheets")
    fun getSpriteSheet(@Query("size") sizePx: Int): Observable<List<SpriteSheet>>
}
