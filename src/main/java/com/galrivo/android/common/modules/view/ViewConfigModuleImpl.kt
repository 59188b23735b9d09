/*
 * Supplies the splash screen configuration through provideSingleton, built with its default
 * duration of 800.
 */
package com.galrivo.android.common.modules.view

import com.galrivo.android.common.factory.provideSingleton
import com.galrivo.android.common.modules.view.config.SplashScreenConfig

internal class ViewConfigModuleImpl : ViewConfigModule {
    override val splashScreenConfig by provideSingleton {
        SplashScreenConfig()
    }
}
