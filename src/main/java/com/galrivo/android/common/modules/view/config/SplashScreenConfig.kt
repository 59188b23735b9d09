/*
 * Carries splash screen settings, whose duration defaults to 800.
 */
package com.galrivo.android.common.modules.view.config

class SplashScreenConfig(
    val splashScreenDurationMs: Long = 800
)
