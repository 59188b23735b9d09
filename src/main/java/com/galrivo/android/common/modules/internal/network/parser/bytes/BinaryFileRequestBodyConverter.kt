/*
 * Sends a BinaryFile's bytes as the request body, always labelled application/octet-stream
 * whatever the bytes contain.
 */
package com.galrivo.android.common.modules.internal.network.parser.bytes

import com.galrivo.android.common.model.BinaryFile
import okhttp3.MediaType
import okhttp3.RequestBody
import retrofit2.Converter

class BinaryFileRequestBodyConverter : Converter<BinaryFile, RequestBody> {
    override fun convert(value: BinaryFile): RequestBody =
        RequestBody.create(MediaType.get("application/octet-stream"), value.bytes)
}
