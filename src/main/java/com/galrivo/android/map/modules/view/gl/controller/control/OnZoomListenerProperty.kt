/*
 * Exposes GLMapViewController's onZoomListener as a mutable property reference bound to one
 * controller. get and set cast the stored receiver back to the controller and read or write its
 * Action0 listener, while name, owner and signature describe the property for Kotlin reflection.
 */
package com.galrivo.android.map.modules.view.gl.controller.control

import com.galrivo.android.common.sdk.listeners.generic.Action0
import com.galrivo.android.map.modules.view.gl.controller.GLMapViewController
import kotlin.jvm.internal.MutablePropertyReference0
import kotlin.jvm.internal.Reflection
import kotlin.reflect.KDeclarationContainer

private class OnZoomListenerProperty(controller: GLMapViewController) :
        MutablePropertyReference0(controller) {

    override fun get(): Any? {
        return (receiver as GLMapViewController).onZoomListener
    }

    /**
     * A value that is not an Action0 fails the cast here, and null is passed through unchanged.
     */
    override fun set(value: Any?) {
        (receiver as GLMapViewController).onZoomListener = value as Action0?
    }

    override val name: String
        get() = "onZoomListener"

    override fun getOwner(): KDeclarationContainer {
        return Reflection.getOrCreateKotlinClass(GLMapViewController::class.java)
    }

    override fun getSignature(): String {
        return "getOnZoomListener()Lcom/galrivo/android/common/sdk/listeners/generic/Action0;"
    }
}
