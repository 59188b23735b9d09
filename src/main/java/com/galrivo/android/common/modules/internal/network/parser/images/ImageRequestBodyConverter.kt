/*
 * Sends an Image's bytes as the request body labelled image/png, whatever format the bytes are
 * really in.
 */
package com.galrivo.android.common.modules.internal.network.parser.images

import com.galrivo.android.common.model.Image
import okhttp3.MediaType
import okhttp3.RequestBody
import retrofit2.Converter

class ImageRequestBodyConverter : Converter<Image, RequestBody> {
    override fun convert(value: Image): RequestBody = RequestBody.create(MediaType.get("image/png"), value.bytes)
}
