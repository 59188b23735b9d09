/*
 * Contract handing out a Routing instance on each call.
 */
package com.galrivo.android.common.modules.routing

import com.galrivo.android.common.modules.routing.beans.Routing

interface RoutingModule {
    fun getRouting(): Routing
}
