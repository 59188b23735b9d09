package com.galrivo.android.common.model

/**
 * Raw bytes of a downloaded or uploaded file.
 */
open class BinaryFile(val bytes: ByteArray)
