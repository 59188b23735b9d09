/*
 * Forwards position and heading updates to listeners, posting every listener call to the UI
 * executor. Fusion positions take precedence: each one is stored and reported. Absolute positions
 * are reported only while no fusion position has been seen. Queued tasks read the stored fields
 * when they run, not the arguments, so a task may deliver a newer position than the one that
 * queued it.
 */
package com.galrivo.android.location.modules.location.service.impl.delegation

import com.galrivo.android.common.CommonFactory
import com.galrivo.android.common.model.position.Position
import com.galrivo.android.core.IPosition
import java.util.concurrent.Executor

internal class PositionListenerDelegationImpl : PositionListenerDelegation() {

    internal var firstAbsolutePosition: IPosition? = null
    internal var lastFusionPosition: IPosition? = null

    /**
     * All listener callbacks in this class are posted to this executor rather than run on the
     * calling thread.
     */
    internal var uiTaskExecutor: Executor = CommonFactory.getInstance().uiExecutor

    override fun onPositionUpdate(fusionPosition: IPosition, absolutePosition: IPosition) {
        passCurrentPosition(fusionPosition, absolutePosition)
    }

    override fun onDirectionUpdate(direction: Float) {
        // This check avoids queuing a task when no listener is set. The listener is checked again
        // inside the task because it may be cleared before the task runs.
        if (onHeadingChangedListener != null) {
            uiTaskExecutor.execute {
                onHeadingChangedListener?.onHeadingChanged(direction)
            }
        }
    }

    private fun passCurrentPosition(fusionPosition: IPosition?, absolutePosition: IPosition?) {
        if (fusionPosition != null) {
            lastFusionPosition = fusionPosition

            // If two fusion updates arrive before this runs, both tasks report the newer one.
            uiTaskExecutor.execute {
                lastFusionPosition?.let {
                    onPositionChangedListener?.onPositionChanged(it.getPosition())
                }
            }

        } else if (lastFusionPosition == null && absolutePosition != null) {
            // until a fusion position arrives, only the first absolute position is reported
            if (firstAbsolutePosition == null)
                firstAbsolutePosition = absolutePosition

            uiTaskExecutor.execute {
                firstAbsolutePosition?.let {
                    onPositionChangedListener?.onPositionChanged(it.getPosition())
                }
            }
        }
    }

    /**
     * Maps the core position to the common Position model, keeping its building and map ids,
     * coordinates and uncertainty.
     */
    private fun IPosition.getPosition(): Position {
        return Position(
                buildingUuid,
                mapUuid,
                latitude,
                longitude,
                uncertainty)
    }
}
