/*
 * Creates the NetworkConnectionStateReceiver through provideSingleton on first access; it takes no
 * arguments, so it needs no context at creation.
 */
package com.galrivo.android.common.modules.internal.broadcast

import com.galrivo.android.common.factory.provideSingleton
import com.galrivo.android.common.modules.broadcast.network.NetworkConnectionStateReceiver

class BroadcastModuleImpl : BroadcastModule {
    override val networkConnectionStateReceiver by provideSingleton { NetworkConnectionStateReceiver() }
}
