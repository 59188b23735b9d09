package com.galrivo.android.common.sdk.model

/**
 * Returns float which represents angle in radians equivalent to angle represented in degrees in original float.
 */
fun Float.toRadians(): Float {
    // Computed in Double and narrowed back, losing precision beyond Float.
    return Math.toRadians(this.toDouble()).toFloat()
}

/**
 * Returns float which represents angle in degrees equivalent to angle represented in radians in original float.
 */
fun Float.toDegrees(): Float {
    return Math.toDegrees(this.toDouble()).toFloat()
}

/**
 * Converts angle in interval <-inf; +inf> to <0; 360).
 */
fun Float.to360(): Float {
    // Only inputs from -360 upward land in [0, 360); Kotlin % keeps the sign, so -400 gives -40.
    return (this + 360) % 360
}
