/*
 * Contract exposing the MD5 hasher to other modules.
 */
package com.galrivo.android.common.modules.encoder

import com.galrivo.android.common.modules.internal.encoder.beans.MD5

interface EncoderModule {
    val md5Encoder: MD5
}
