/*
 * Declares a module contract through which callers obtain the splash screen configuration.
 */
package com.galrivo.android.common.modules.view

import com.galrivo.android.common.modules.view.config.SplashScreenConfig

interface ViewConfigModule {
    val splashScreenConfig: SplashScreenConfig
}
