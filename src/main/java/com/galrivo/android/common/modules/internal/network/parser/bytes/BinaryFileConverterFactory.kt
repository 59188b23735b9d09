/*
 * Plugs into Retrofit as a converter factory that claims request and response bodies only when the
 * declared type is a plain Class assignable to BinaryFile. Matching bodies go to
 * BinaryFileResponseBodyConverter or BinaryFileRequestBodyConverter. For any other type it returns
 * null, so Retrofit moves on to the next registered factory.
 */
package com.galrivo.android.common.modules.internal.network.parser.bytes

import com.galrivo.android.common.model.BinaryFile
import java.lang.reflect.Type
import okhttp3.RequestBody
import okhttp3.ResponseBody
import retrofit2.Converter
import retrofit2.Retrofit

/**
 * The constructor is private, so instances come only from create().
 */
class BinaryFileConverterFactory private constructor() : Converter.Factory() {

    companion object {
        fun create(): BinaryFileConverterFactory =
                BinaryFileConverterFactory()
    }

    override fun responseBodyConverter(
            type: Type?,
            annotations: Array<out Annotation>?,
            retrofit: Retrofit?
    ): Converter<ResponseBody, *>? {

        // A parameterized type such as List<BinaryFile> is not a Class, so it fails this cast and
        // is declined, as is a null type.
        val parent = type as? Class<*>

        // we want to add ourselves for a Class<*> that extends BinaryFile type
        if (parent == null || !BinaryFile::class.java.isAssignableFrom(parent)) {
            return null
        }

        // For example, a declared type that is BinaryFile or any subclass passes isAssignableFrom
        // and gets a new converter on each call.
        return BinaryFileResponseBodyConverter()
    }

    override fun requestBodyConverter(
            type: Type?,
            parameterAnnotations: Array<out Annotation>?,
            methodAnnotations: Array<out Annotation>?,
            retrofit: Retrofit?
    ): Converter<*, RequestBody>? {
        val parent = type as? Class<*>

        // we want to add ourselves for a Class<*> that extends BinaryFile type
        if (parent == null || !BinaryFile::class.java.isAssignableFrom(parent)) {
            return null
        }

        return BinaryFileRequestBodyConverter()
    }
}
