/*
 * Three callbacks: a veto check and a selection notice, both given the object's parameters, and a
 * notice that the selection was cleared.
 */
package com.galrivo.android.map.sdk.listeners

import com.galrivo.android.common.sdk.model.GalrivoObjectParameters

/**
 * Told about taps on the map's objects; an object that [canObjectBeSelected] refuses is never
 * selected.
 */
interface OnObjectSelectedListener {
    fun canObjectBeSelected(galrivoObjectParameters: GalrivoObjectParameters): Boolean
    fun onObjectSelected(galrivoObjectParameters: GalrivoObjectParameters)
    fun onSelectionCleared()
}
