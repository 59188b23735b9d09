/*
 * Acts as a Retrofit converter factory for Image types. A body is claimed only when its declared
 * type is a raw Class that is Image or a subtype. That body is routed to
 * ImageResponseBodyConverter or ImageRequestBodyConverter. Returning null for anything else lets
 * later factories in the Retrofit chain handle it.
 */
package com.galrivo.android.common.modules.internal.network.parser.images

import com.galrivo.android.common.model.Image
import java.lang.reflect.Type
import okhttp3.RequestBody
import okhttp3.ResponseBody
import retrofit2.Converter
import retrofit2.Retrofit

class ImageConverterFactory private constructor() : Converter.Factory() {

    companion object {
        fun create(): ImageConverterFactory =
                ImageConverterFactory()
    }

    override fun responseBodyConverter(
            type: Type?,
            annotations: Array<out Annotation>?,
            retrofit: Retrofit?
    ): Converter<ResponseBody, *>? {

        // A generic type like List<Image> arrives as a ParameterizedType rather than a Class, so
        // the safe cast yields null and the factory declines.
        val parent = type as? Class<*>

        // we want to add ourselves for a Class<*> that extends Image
        if (parent == null || !Image::class.java.isAssignableFrom(parent)) {
            return null
        }

        return ImageResponseBodyConverter()
    }

    override fun requestBodyConverter(
            type: Type?,
            parameterAnnotations: Array<out Annotation>?,
            methodAnnotations: Array<out Annotation>?,
            retrofit: Retrofit?
    ): Converter<*, RequestBody>? {

        val parent = type as? Class<*>

        // we want to add ourselves for a Class<*> that extends Image
        if (parent == null || !Image::class.java.isAssignableFrom(parent)) {
            return null
        }

        // A fresh converter is created for each lookup; nothing is cached here.
        return ImageRequestBodyConverter()
    }
}
