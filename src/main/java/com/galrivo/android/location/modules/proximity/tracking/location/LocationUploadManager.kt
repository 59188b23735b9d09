/*
 * Receives the positions to upload, and stop ends that work.
 */
package com.galrivo.android.location.modules.proximity.tracking.location

import com.galrivo.android.common.model.position.Position

internal interface LocationUploadManager {
    fun uploadLocation(position: Position)

    fun stop()
}
