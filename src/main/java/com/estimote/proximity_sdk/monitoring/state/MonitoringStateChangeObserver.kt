/*
 * Turns per-reading monitoring states into enter and exit events, with BORDER acting as a buffer
 * that never fires an event by itself. Each call compares the new state with the current one and
 * with the last state seen before any BORDER run, and then stores the new state.
 */
package com.estimote.proximity_sdk.monitoring.state

internal class MonitoringStateChangeObserver {

    private var previousNonBorderState: MonitoringState = MonitoringState.OUTSIDE
    private var state: MonitoringState = MonitoringState.OUTSIDE

    fun getChangeForNewState(newState: MonitoringState): MonitoringStateChange {
        // The change must be worked out before changeState runs, because it reads the old state.
        val change = determineStateChange(newState)

        changeState(newState)

        return change
    }

    private fun changeState(newState: MonitoringState) {
        if (state != MonitoringState.BORDER) { // we want to skip firing the same state twice in a row
            previousNonBorderState = state
        }
        state = newState
    }

    private fun determineStateChange(
        newState: MonitoringState
    ): MonitoringStateChange {

        return when {
            newState == MonitoringState.INSIDE
                && state == MonitoringState.OUTSIDE ->
                    MonitoringStateChange.ENTERED

            newState == MonitoringState.OUTSIDE
                && state == MonitoringState.INSIDE ->
                    MonitoringStateChange.EXITED

            // Crossing the border: OUTSIDE, BORDER, INSIDE reports ENTERED once, while INSIDE,
            // BORDER, INSIDE reports NO_CHANGE.
            newState == MonitoringState.INSIDE
                && state == MonitoringState.BORDER
                && previousNonBorderState == MonitoringState.OUTSIDE ->
                    MonitoringStateChange.ENTERED

            newState == MonitoringState.OUTSIDE
                && state == MonitoringState.BORDER
                && previousNonBorderState == MonitoringState.INSIDE ->
                    MonitoringStateChange.EXITED

            else ->
                MonitoringStateChange.NO_CHANGE
        }
    }
}
