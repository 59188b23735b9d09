/*
 * Contract exposing the NetworkConnectionStateReceiver to other modules.
 */
package com.galrivo.android.common.modules.internal.broadcast

import com.galrivo.android.common.modules.broadcast.network.NetworkConnectionStateReceiver

interface BroadcastModule {
    val networkConnectionStateReceiver: NetworkConnectionStateReceiver
}
