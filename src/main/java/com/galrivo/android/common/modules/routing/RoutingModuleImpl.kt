/*
 * Returns a new BfsRouting on every call, so callers share no routing state.
 */
package com.galrivo.android.common.modules.routing

import com.galrivo.android.common.modules.routing.beans.BfsRouting
import com.galrivo.android.common.modules.routing.beans.Routing

/**
 * Each map view gets its own routing over its own map's nodes.
 */
class RoutingModuleImpl : RoutingModule {
    override fun getRouting(): Routing = BfsRouting()
}
