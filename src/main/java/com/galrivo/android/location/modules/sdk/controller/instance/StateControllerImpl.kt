/*
 * Answers the public state query from the last value on the factory's state bus, which is read
 * afresh on every call and never cached here.
 */
package com.galrivo.android.location.modules.sdk.controller.instance

import com.galrivo.android.location.LocationFactory
import com.galrivo.android.location.sdk.controller.instance.StateController
import com.galrivo.android.location.sdk.model.GalrivoLocationSdkState

internal class StateControllerImpl : StateController {

    /**
     * STOPPED until the service reports a state.
     */
    override fun current(): GalrivoLocationSdkState =
        LocationFactory.instance.stateBus.last ?: GalrivoLocationSdkState.STOPPED
}
