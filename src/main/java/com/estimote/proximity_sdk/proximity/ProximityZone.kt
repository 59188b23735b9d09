/*
 * Describes one zone by tag, with callbacks for entering, leaving and context changes, plus a
 * desired trigger distance.
 */
package com.estimote.proximity_sdk.proximity

import android.support.annotation.Keep

@Keep
interface ProximityZone {
    val tag: String
    val onEnterAction: (ProximityContext) -> Unit
    val onExitAction: (ProximityContext) -> Unit
    val onChangeAction: (List<ProximityContext>) -> Unit
    val desiredMeanTriggerDistance: Double
}
