/*
 * Pairs a zone state change with the items reported alongside it.
 */
package com.estimote.proximity_sdk.proximity.state

data class ProximityState<ZONE_ITEM>(val stateChange: ProximityStateChange, val items: List<ZONE_ITEM>)
