package com.estimote.proximity_sdk.proximity

import android.support.annotation.Keep

/**
 * ProximityObserver allows you to observe state changes of ProximityContext instances and react with given actions.
 *
 * ProximityContext is a set of Estimote telemetry data attached to the beacon. ProximityObserver can have different content,
 * depending on which of beacon's attribute you choose with tag parameter.
 */
@Keep
interface ProximityObserver {

    /**
     * Allows you to describe in details how your application should react to ProximityContext being inside chosen range,
     * depending on defined trigger action.
     *
     * @param proximityZone Description of how your app should react to ProximityContext instances appearing in defined range.
     */
    fun addProximityZone(proximityZone: ProximityZone): ProximityObserver

    /**
     * Allows you to describe in details how your application should react to ProximityContext being inside chosen range,
     * depending on defined trigger action.
     *
     * @param proximityZones Descriptions of how your app should react to ProximityContext instances appearing in defined range.
     */
    fun addProximityZones(proximityZones: List<ProximityZone>): ProximityObserver

    /**
     * Allows you to describe in details how your application should react to ProximityContext being inside chosen range,
     * depending on defined trigger action.
     *
     * @param proximityZones Descriptions of how your app should react to ProximityContext instances appearing in defined range.
     */
    fun addProximityZones(vararg proximityZones: ProximityZone): ProximityObserver

    /**
     * Use it to start listening to given ProximityZone contexts.
     *
     * Returns a handler that can be used to stop observation.
     */
    fun start(): Handler

    /**
     * Use it to start building a new proximity zone.
     */
    fun zoneBuilder(): ProximityZoneTagBuilder

    /**
     * Use it to define a tag triggering your proximity zone.
     */
    @Keep
    interface ProximityZoneTagBuilder {

        /**
         * Use it to only respond to beacons with given tag.
         *
         * @param tag Tag being a trigger source.
         */
        fun forTag(tag: String): ProximityZoneRangeBuilder

        /**
         * Use it to only set tags checkers for the beacons.
         *
         * @param attachmentKey exact value which will be checked on the beacons
         */
        @Deprecated(message = "Use forTag(tag: String) instead.")
        fun forAttachmentKey(attachmentKey: String): ProximityObserver.ProximityZoneRangeBuilder

        /**
         * Use it to only set tags checkers for the beacons.
         *
         * @param attachmentKey key with which the value will be checked on the beacons
         * @param attachmentValue exact value which will be checked on the beacons
         */
        @Deprecated(message = "Use forTag(tag: String) instead.")
        fun forAttachmentKeyAndValue(attachmentKey: String, attachmentValue: String): ProximityObserver.ProximityZoneRangeBuilder
    }

    /**
     * Use it to define a proximity zone range.
     */
    @Keep
    interface ProximityZoneRangeBuilder {
        /**
         * Use it to set a custom range.
         *
         * @param desiredMeanTriggerDistance rough approximation of range in meters which is expected to trigger proximity zone correctly
         */
        fun inCustomRange(desiredMeanTriggerDistance: Double): ProximityObserver.ProximityZoneBuilder

        /**
         * Use it to set a near range.
         * Actual value depends on SDK internals and might change over time.
         */
        fun inNearRange(): ProximityObserver.ProximityZoneBuilder

        /**
         * Use it to set a far range.
         * Actual value depends on SDK internals and might change over time.
         */
        fun inFarRange(): ProximityObserver.ProximityZoneBuilder
    }

    /**
     * Use it to configure a proximity zone.
     */
    @Keep
    interface ProximityZoneBuilder {
        /**
         * Use it to set an action that will be executed for each enter event in entered zone.
         *
         * @param onEnter on enter action
         */
        fun withOnEnterAction(onEnter: (ProximityContext) -> Unit): ProximityZoneBuilder

        /**
         * Use it to set an action that will be executed for each change event in entered zone.
         *
         * @param onChange on change action
         */
        fun withOnChangeAction(onChange: (List<ProximityContext>) -> Unit): ProximityZoneBuilder

        /**
         * Use it to set an action that will be executed for each exit event in exited zone.
         *
         * @param onExit on exit action
         */
        fun withOnExitAction(onExit: (ProximityContext) -> Unit): ProximityZoneBuilder

        /**
         * Use it to finish creating a proximity zone.
         */
        fun create(): ProximityZone
    }

    /**
     * Returned by start(). Keep it: stop() is the only way to end observation.
     */
    @Keep
    interface Handler {

        /**
         * Use it to stop observation. Performed actions won't receive any events.
         */
        fun stop()
    }
}
