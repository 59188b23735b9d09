package com.galrivo.android.map.sdk.view.camera

/**
 * Type of scale factor to set on the map.
 * <br></br> There are three options available to set the map scale:
 * <br></br><br></br> 1. [.METRIC] - the scale factor is calculated as distance between
 * screen edges in metric units.
 * <br></br><br></br> 2. [.PERCENTAGE] - the scale factor ranges from 0 to 1, where 0 means
 * that the map is as far away as possible (all map content is visible), and 1 is the opposite
 * - the map cannot be farther away.
 * <br></br><br></br> 3. [.PERCENTAGE_INITIAL] - the scale factor is the same as for
 * [.PERCENTAGE], but with one difference. With this option, the limit for scale
 * factor range is related to initial scale factor. So when the map is initially loaded to the view
 * with scale factor 0.5, then this is the maximum scale factor in this view.
 * With [.PERCENTAGE] option, this would be scale factor 1.
 */
enum class ScaleFactorType {

    /**
     * Represents scale factor as distance between screen edges in metric units.
     */
    METRIC {

        // Metric is the base unit, so the value is returned as is. None of the range arguments are
        // used.
        override fun toMetric(scaleFactor: Float, minScale: Float, maxScale: Float, initialMaxScale: Float): Float {
            return scaleFactor
        }

        // Maps [minScale, maxScale] linearly onto [0, 1]. With min 10 and max 110, a metric 35
        // gives (35-10)/100 = 0.25. Values outside the range give results below 0 or above 1. If
        // max equals min, Float division yields NaN or infinity rather than an exception.
        override fun toPercentage(scaleFactor: Float, minScale: Float, maxScale: Float, initialMaxScale: Float): Float {
            return (scaleFactor - minScale) / (maxScale - minScale)
        }

        // Same linear mapping, but the upper bound is initialMaxScale. With min 10 and initialMax
        // 60, a metric 35 gives 25/50 = 0.5.
        override fun toPercentageInitial(scaleFactor: Float, minScale: Float, maxScale: Float, initialMaxScale: Float): Float {
            return (scaleFactor - minScale) / (initialMaxScale - minScale)
        }
    },

    /**
     * Represents scale factor as percentage compared to value from [ScaleFactorType.METRIC],
     * where 0 means the map is as far away as possible and 1 - the map can't be more far away.
     */
    PERCENTAGE {

        // Converts through metric rather than directly, so METRIC stays the single place that
        // defines the initial-range formula. With min 10, max 110 and initialMax 60, 0.25 becomes
        // 35, then 0.5.
        override fun toPercentageInitial(scaleFactor: Float, minScale: Float, maxScale: Float, initialMaxScale: Float): Float {
            val scaleFactorMetric = toMetric(scaleFactor, minScale, maxScale, initialMaxScale)
            return METRIC.toPercentageInitial(scaleFactorMetric, minScale, maxScale, initialMaxScale)
        }

        // Inverse of METRIC.toPercentage. With min 10 and max 110, 0.25 becomes 0.25*100+10 = 35.
        // Input is not clamped to [0, 1].
        override fun toMetric(scaleFactor: Float, minScale: Float, maxScale: Float, initialMaxScale: Float): Float {
            return scaleFactor * (maxScale - minScale) + minScale
        }

        // Already in this unit, so it is returned unchanged.
        override fun toPercentage(scaleFactor: Float, minScale: Float, maxScale: Float, initialMaxScale: Float): Float {
            return scaleFactor
        }
    },

    /**
     * Represents scale factor as percentage compared to value from [ScaleFactorType.METRIC],
     * and it is scaled to range from 0 (map scale factor) to initial max scale value.
     */
    PERCENTAGE_INITIAL {

        // Inverse of METRIC.toPercentageInitial. With min 10 and initialMax 60, 0.5 becomes
        // 0.5*50+10 = 35. maxScale is not used here.
        override fun toMetric(scaleFactor: Float, minScale: Float, maxScale: Float, initialMaxScale: Float): Float {
            return scaleFactor * (initialMaxScale - minScale) + minScale
        }

        // Goes through metric so the result is relative to the full [minScale, maxScale] range.
        // With min 10, max 110 and initialMax 60, 0.5 becomes 35, then 0.25.
        override fun toPercentage(scaleFactor: Float, minScale: Float, maxScale: Float, initialMaxScale: Float): Float {
            val scaleFactorMetric = toMetric(scaleFactor, minScale, maxScale, initialMaxScale)
            return METRIC.toPercentage(scaleFactorMetric, minScale, maxScale, initialMaxScale)
        }

        // Already in this unit, so it is returned unchanged.
        override fun toPercentageInitial(scaleFactor: Float, minScale: Float, maxScale: Float, initialMaxScale: Float): Float {
            return scaleFactor
        }
    };

    /**
     * Every constant must map its own unit to [minScale, maxScale] as 0..1. All conversions take
     * the same four arguments so callers can switch types without knowing which values each one
     * uses.
     */
    abstract fun toPercentage(scaleFactor: Float, minScale: Float, maxScale: Float, initialMaxScale: Float): Float

    /**
     * The result is relative to [minScale, initialMaxScale] rather than maxScale.
     */
    abstract fun toPercentageInitial(scaleFactor: Float, minScale: Float, maxScale: Float, initialMaxScale: Float): Float

    /**
     * Metric is the pivot unit. Cross-percentage conversions route through it so each formula is
     * defined once in METRIC.
     */
    abstract fun toMetric(scaleFactor: Float, minScale: Float, maxScale: Float, initialMaxScale: Float): Float
}
