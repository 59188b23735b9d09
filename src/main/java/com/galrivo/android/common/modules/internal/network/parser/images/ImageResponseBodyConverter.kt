/*
 * Reads the whole response body into an Image, closing the body afterwards even when reading
 * throws.
 */
package com.galrivo.android.common.modules.internal.network.parser.images

import com.galrivo.android.common.model.Image
import okhttp3.ResponseBody
import retrofit2.Converter

class ImageResponseBodyConverter : Converter<ResponseBody, Image> {
    override fun convert(value: ResponseBody): Image = value.use { Image(it.bytes()) }
}
