/*
 * Exposes GLMapViewController's onClickListener as a mutable property reference bound to one
 * controller. get and set cast the stored receiver back to the controller and read or write its
 * listener, while name, owner and signature describe the property for Kotlin reflection.
 */
package com.galrivo.android.map.modules.view.gl.controller.control

import com.galrivo.android.common.sdk.listeners.generic.Action1
import com.galrivo.android.common.sdk.model.Coordinates
import com.galrivo.android.map.modules.view.gl.controller.GLMapViewController
import kotlin.jvm.internal.MutablePropertyReference0
import kotlin.jvm.internal.Reflection
import kotlin.reflect.KDeclarationContainer

private class OnClickListenerProperty(controller: GLMapViewController) :
        MutablePropertyReference0(controller) {

    override fun get(): Any? {
        return (receiver as GLMapViewController).onClickListener
    }

    /**
     * A value that is not an Action1 fails the cast here, and null is passed through to the
     * controller as-is.
     */
    override fun set(value: Any?) {
        (receiver as GLMapViewController).onClickListener = value as Action1<Coordinates>?
    }

    override val name: String
        get() = "onClickListener"

    override fun getOwner(): KDeclarationContainer {
        return Reflection.getOrCreateKotlinClass(GLMapViewController::class.java)
    }

    override fun getSignature(): String {
        // The getter's JVM name and return type in descriptor form.
        return "getOnClickListener()Lcom/galrivo/android/common/sdk/listeners/generic/Action1;"
    }
}
