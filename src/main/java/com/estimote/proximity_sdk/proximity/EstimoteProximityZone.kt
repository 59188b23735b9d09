/*
 * Describes a proximity zone and builds one in three chained stages. A tag stage picks the tag, a
 * range stage fixes the trigger distance, and an action stage creates the zone. Near and far
 * ranges use fixed distances of 1.0 and 5.0, while a custom range is checked and floored to one
 * decimal. Any action left unset defaults to a no-op.
 */
package com.estimote.proximity_sdk.proximity

import java.math.BigDecimal

class EstimoteProximityZone(
    override val tag: String,
    override val desiredMeanTriggerDistance: Double,
    override val onEnterAction: (ProximityContext) -> Unit,
    override val onChangeAction: (List<ProximityContext>) -> Unit,
    override val onExitAction: (ProximityContext) -> Unit
) : ProximityZone {

    /**
     * Each method only picks the tag string that is passed to the next stage.
     */
    class TagBuilder: ProximityObserver.ProximityZoneTagBuilder {

        override fun forAttachmentKey(attachmentKey: String): ProximityObserver.ProximityZoneRangeBuilder {
            // Attachment zones are not supported yet; the key is used as the tag
            return RangeBuilder(attachmentKey)
        }

        override fun forAttachmentKeyAndValue(
            attachmentKey: String,
            attachmentValue: String
        ): ProximityObserver.ProximityZoneRangeBuilder {
            // Attachment zones are not supported yet; the key is used as the tag and the value is ignored
            return RangeBuilder(attachmentKey)
        }

        override fun forTag(tag: String): ProximityObserver.ProximityZoneRangeBuilder {
            return RangeBuilder(tag)
        }
    }

    class RangeBuilder(private val tag: String) : ProximityObserver.ProximityZoneRangeBuilder {

        private val NEAR_DESIRED_MEAN_TRIGGER_DISTANCE = 1.0
        private val FAR_DESIRED_MEAN_TRIGGER_DISTANCE = 5.0

        /**
         * Near and far ranges skip the flooring that custom ranges get, since their fixed values
         * already have one decimal.
         */
        override fun inNearRange(): ProximityObserver.ProximityZoneBuilder {
            return Builder(tag, NEAR_DESIRED_MEAN_TRIGGER_DISTANCE)
        }

        override fun inFarRange(): ProximityObserver.ProximityZoneBuilder {
            return Builder(tag, FAR_DESIRED_MEAN_TRIGGER_DISTANCE)
        }

        /**
         * Zero is accepted and only negatives are rejected. The distance is floored to one
         * decimal, so 2.37 becomes 2.3. BigDecimal.valueOf uses the shortest decimal form of the
         * value, so 0.3 stays 0.3 even though it is stored slightly below 0.3.
         */
        override fun inCustomRange(desiredMeanTriggerDistance: Double): ProximityObserver.ProximityZoneBuilder {
            // NaN fails this check and throws; an infinite value passes it, but BigDecimal.valueOf
            // then throws NumberFormatException.
            if (desiredMeanTriggerDistance >= 0)
                return Builder(
                    tag,
                    BigDecimal.valueOf(desiredMeanTriggerDistance).setScale(1, BigDecimal.ROUND_FLOOR).toDouble()
                )
            else
                throw IllegalArgumentException("Desired mean trigger distance must be a positive value")
        }
    }

    /**
     * Only stores settings and does no checking, so all distance rules live in RangeBuilder.
     */
    class Builder(private val tag: String, private val desiredMeanTriggerDistance: Double) : ProximityObserver.ProximityZoneBuilder {

        /**
         * Each action defaults to an empty lambda, so an unset callback does nothing, and calling
         * a setter again replaces the earlier action.
         */
        private var onEnterAction: (ProximityContext) -> Unit = {}
        private var onChangeAction: (List<ProximityContext>) -> Unit = {}
        private var onExitAction: (ProximityContext) -> Unit = {}

        override fun withOnEnterAction(onEnter: (ProximityContext) -> Unit): ProximityObserver.ProximityZoneBuilder {
            onEnterAction = onEnter
            return this
        }

        override fun withOnChangeAction(onChange: (List<ProximityContext>) -> Unit): ProximityObserver.ProximityZoneBuilder {
            onChangeAction = onChange
            return this
        }

        override fun withOnExitAction(onExit: (ProximityContext) -> Unit): ProximityObserver.ProximityZoneBuilder {
            onExitAction = onExit
            return this
        }

        /**
         * create can be called more than once, and each call returns a new zone holding the
         * actions set so far.
         */
        override fun create(): ProximityZone {
            return EstimoteProximityZone(
                tag = tag,
                desiredMeanTriggerDistance = desiredMeanTriggerDistance,
                onEnterAction = onEnterAction,
                onChangeAction = onChangeAction,
                onExitAction = onExitAction
            )
        }
    }
}
