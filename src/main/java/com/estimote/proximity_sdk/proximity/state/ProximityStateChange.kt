/*
 * Outcomes a zone detector reports for each event.
 */
package com.estimote.proximity_sdk.proximity.state

enum class ProximityStateChange {
  ENTERED,
  EXITED,
  NO_CHANGE,
  /**
   * The zone stays occupied while its set of items changes.
   */
  INTERNAL_STATE_CHANGE
}
