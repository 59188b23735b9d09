package com.estimote.proximity_sdk.proximity.state

/**
 * ZoneStateChangeDetector is used to calculate state based on enter and exit events.
 *
 * Entering an empty zone gives [ProximityStateChange.ENTERED] and leaving its last item gives
 * [ProximityStateChange.EXITED]. Other changes are reported as [ProximityStateChange.INTERNAL_STATE_CHANGE].
 *
 * See:
 * * [ProximityState]
 * * [ProximityStateChange]
 */
internal class ZoneStateChangeDetector<ZONE_ITEM>(private val isItemInsideZone: (ZONE_ITEM) -> Boolean) {

  /**
   * The order of entry is kept, and each item appears at most once.
   */
  private val enteredItems = mutableListOf<ZONE_ITEM>()

  fun onEnter(item: ZONE_ITEM): ProximityState<ZONE_ITEM> {
    return if (isItemInsideZone(item)) {
      // This must be captured before the add, because it decides between ENTERED and
      // INTERNAL_STATE_CHANGE.
      val internalStateBeforeUpdate = enteredItems.isEmpty()
      if (enteredItems.contains(item)) {
        plusNearbyItems(ProximityStateChange.NO_CHANGE)
      } else {
        enteredItems.add(item)
        if (internalStateBeforeUpdate) {
          plusNearbyItems(ProximityStateChange.ENTERED)
        } else {
          plusNearbyItems(ProximityStateChange.INTERNAL_STATE_CHANGE)
        }
      }
    } else {
      // An item that is not inside the zone never changes state.
      plusNearbyItems(ProximityStateChange.NO_CHANGE)
    }
  }

  fun onExit(item: ZONE_ITEM): ProximityState<ZONE_ITEM> {
    return if (isItemInsideZone(item)) {
      // Removing an item that was never entered reports no change.
      if (!enteredItems.remove(item)) {
        plusNearbyItems(ProximityStateChange.NO_CHANGE)
      } else if (enteredItems.isEmpty()) {
        // The set is empty now, so the item that just left is reported instead. For example,
        // exiting A from {A} gives EXITED with [A].
        plusLastSeenItem(ProximityStateChange.EXITED, item)
      } else {
        plusNearbyItems(ProximityStateChange.INTERNAL_STATE_CHANGE)
      }
    } else {
      plusNearbyItems(ProximityStateChange.NO_CHANGE)
    }
  }

  private fun plusNearbyItems(stateChange: ProximityStateChange): ProximityState<ZONE_ITEM> = ProximityState(stateChange, enteredItems.toList())

  private fun plusLastSeenItem(stateChange: ProximityStateChange, item: ZONE_ITEM): ProximityState<ZONE_ITEM> = ProximityState(stateChange, listOf(item))
}
