/*
 * Reads the whole response body into memory as a BinaryFile; use closes the body even if reading
 * fails.
 */
package com.galrivo.android.common.modules.internal.network.parser.bytes

import com.galrivo.android.common.model.BinaryFile
import okhttp3.ResponseBody
import retrofit2.Converter

class BinaryFileResponseBodyConverter : Converter<ResponseBody, BinaryFile> {
    override fun convert(value: ResponseBody): BinaryFile = value.use { BinaryFile(it.bytes()) }
}
