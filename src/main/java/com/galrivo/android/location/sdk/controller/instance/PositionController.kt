/*
 * Public view of the position: latest may return null, and onChange returns a listener group.
 */
package com.galrivo.android.location.sdk.controller.instance

import com.galrivo.android.common.sdk.listeners.group.Action1Group
import com.galrivo.android.common.sdk.model.GalrivoPosition

/**
 * The user's position.
 */
interface PositionController {
    fun latest(): GalrivoPosition?

    fun onChange(): Action1Group<GalrivoPosition>
}
