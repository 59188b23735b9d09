/*
 * Declares two nullable listener slots and the two callbacks that implementations use to reach
 * them. The foreground service calls onDirectionUpdate on every rotation reading and
 * onPositionUpdate on every core position, whether or not a listener is set.
 */
package com.galrivo.android.location.modules.location.service.impl.delegation

import com.galrivo.android.common.sdk.listeners.position.OnHeadingChangedListener
import com.galrivo.android.common.sdk.listeners.position.OnPositionChangedListener
import com.galrivo.android.core.IPosition

/**
 * Hands the core's positions and the heading on to the listeners that the SDK's user set.
 */
internal abstract class PositionListenerDelegation {
    /**
     * Both listeners start null, and implementations must handle either being unset.
     */
    var onPositionChangedListener: OnPositionChangedListener? = null
    var onHeadingChangedListener: OnHeadingChangedListener? = null

    abstract fun onPositionUpdate(fusionPosition: IPosition, absolutePosition: IPosition)

    abstract fun onDirectionUpdate(direction: Float)
}
