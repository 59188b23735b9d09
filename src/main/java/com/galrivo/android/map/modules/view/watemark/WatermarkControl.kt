/*
 * Takes an optional tag and a map uuid and returns the visibility decision.
 */
package com.galrivo.android.map.modules.view.watemark

/**
 * Decides whether the "powered by" logo shows over a map.
 */
interface WatermarkControl {
    fun isWatemarkVisible(tag: String?, mapUuid: String): Boolean
}
