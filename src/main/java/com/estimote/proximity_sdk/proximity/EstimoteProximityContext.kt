/*
 * Bundles device info, a tag and string attachments as a ProximityContext for zone actions.
 */
package com.estimote.proximity_sdk.proximity

class EstimoteProximityContext(
    override val info: ProximityContext.Info,
    override val tag: String,
    override val attachments: Map<String, String>
) : ProximityContext {
    class Info(override val deviceId: String): ProximityContext.Info
}
