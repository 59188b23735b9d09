/*
 * Public view of the current map: latest may return null, and onChange returns a listener group
 * for updates.
 */
package com.galrivo.android.location.sdk.controller.instance

import com.galrivo.android.common.sdk.listeners.group.Action1Group
import com.galrivo.android.common.sdk.model.GalrivoMapIdentifier

/**
 * The building and map that the user is on.
 */
interface MapController {
    fun latest(): GalrivoMapIdentifier?

    fun onChange(): Action1Group<GalrivoMapIdentifier>
}
