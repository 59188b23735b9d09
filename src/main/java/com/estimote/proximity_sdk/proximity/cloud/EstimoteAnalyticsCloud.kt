/*
 * Converts SDK analytics events and full telemetry readings into the cloud REST models and sends
 * them through AnalyticsCloudRestApi. Each of the three posting methods builds its request,
 * subscribes on the IO scheduler and delivers completion or error on the Android main thread. The
 * private extensions below do the field mapping: enum names become lower case, durations become
 * milliseconds and event timestamps become seconds as text.
 */
package com.estimote.proximity_sdk.proximity.cloud

import com.estimote.internal_plugins_api.analytics.proximity.ProximityAnalyticsEvent
import com.estimote.internal_plugins_api.cloud.analytics.AnalyticsCloud
import com.estimote.internal_plugins_api.scanning.Duration
import com.estimote.internal_plugins_api.scanning.EstimoteTelemetryFull
import com.estimote.proximity_sdk.proximity.cloud.model.CloudAnalyticsEvent
import com.estimote.proximity_sdk.proximity.cloud.model.CloudAnalyticsEventsBatch
import com.estimote.proximity_sdk.proximity.cloud.model.CloudTelemetryBatch
import com.estimote.proximity_sdk.proximity.cloud.model.CloudTelemetryModel
import com.estimote.proximity_sdk.proximity.cloud.model.Motion
import com.estimote.proximity_sdk.proximity.cloud.model.Vector
import com.estimote.proximity_sdk.proximity.cloud.model.Warnings
import com.estimote.proximity_sdk.proximity.cloud.rest.AnalyticsCloudRestApi

import io.reactivex.Completable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.math.BigDecimal
import java.util.concurrent.TimeUnit

internal class EstimoteAnalyticsCloud(
    private val analyticsCloudRestApi: AnalyticsCloudRestApi
) : AnalyticsCloud {

    /**
     * All events go out as one batch in one request, and an empty list still sends a batch with no
     * events.
     */
    override fun postProximityAnalyticsEvents(events: List<ProximityAnalyticsEvent>): Completable =
        analyticsCloudRestApi
            .postAnalyticsEvents(CloudAnalyticsEventsBatch(convertToCloudModels(events)))
            .executeInBackground()
            .notifyOnMainThread()

    /**
     * Only the device id is sent, through getZonesBounds, with the same threading as the other
     * calls.
     */
    override fun postProximityUsageMetrics(deviceId: String): Completable =
        analyticsCloudRestApi
            .getZonesBounds(deviceId)
            .executeInBackground()
            .notifyOnMainThread()

    /**
     * Telemetry is sent as a batch of one reading, stamped with the caller's timestamp rather than
     * a time taken from the packet.
     */
    override fun postTelemetry(telemetryFull: EstimoteTelemetryFull, timestampMillis: Long): Completable =
        analyticsCloudRestApi
            .postTelemetry(CloudTelemetryBatch(listOf(telemetryFull.toCloudModel(timestampMillis))))
            .executeInBackground()
            .notifyOnMainThread()

    private fun convertToCloudModels(events: List<ProximityAnalyticsEvent>): List<CloudAnalyticsEvent> =
        events.map(ProximityAnalyticsEvent::convertToCloudModel)
}

/**
 * subscribeOn moves the request work onto the IO pool, whichever thread subscribes.
 */
private fun Completable.executeInBackground(): Completable =
    subscribeOn(Schedulers.io())

/**
 * observeOn makes downstream completion and error callbacks run on the main thread, so callers can
 * touch UI state from them.
 */
private fun Completable.notifyOnMainThread(): Completable =
    observeOn(AndroidSchedulers.mainThread())


/**
 * Enum names are lower-cased, so a constant named ENTER would be sent as enter; the millisecond
 * timestamp becomes seconds text via toSeconds.
 */
private fun ProximityAnalyticsEvent.convertToCloudModel(): CloudAnalyticsEvent = CloudAnalyticsEvent(
    eventType = eventType.name.toLowerCase(),
    packetType = packetType.name.toLowerCase(),
    packetIdentifier = packetIdentifier,
    expectedDistance = expectedDistance,
    isInForeground = isInForeground,
    distinctId = distinctId,
    timestampSeconds = timestampMillis.toSeconds()
)

/**
 * Copies the sensor vectors and motion durations. Temperature and light are cut to Int by toInt,
 * which drops the fraction, so 21.9 degrees is sent as 21.
 */
private fun EstimoteTelemetryFull.toCloudModel(timestampMillis: Long): CloudTelemetryModel {
    val acceleration = Vector(
        acceleration.xAxis,
        acceleration.yAxis,
        acceleration.zAxis
    )

    val magnetometer = Vector(
        magnetometer.xAxis,
        magnetometer.yAxis,
        magnetometer.zAxis
    )

    val motion = Motion(
        currentState = motionState,
        currentStateDuration = currentMotionDuration.toMillis(),
        previousStateDuration = previousMotionDuration.toMillis()
    )

    // Both warning flags are always sent as false; nothing from the telemetry reading feeds them.
    val warnings = Warnings(
        applicationError = false,
        rtcError = false
    )

    // The identifier is lower-cased, so identifiers that differ only in letter case are sent
    // alike.
    return CloudTelemetryModel(
        identifier = identifier.toLowerCase(),
        acceleration = acceleration,
        magneticField = magnetometer,
        motion = motion,
        temperature = temperatureInCelsiusDegrees.toInt(),
        ambientLight = ambientLightInLux.toInt(),
        batteryVoltage = batteryVoltageInMilliVolts,
        uptime = uptime.toMillis(),
        timestamp = timestampMillis,
        warnings = warnings
    )
}

/**
 * Converts from any unit to milliseconds. TimeUnit.convert truncates, so a duration of 1500
 * microseconds becomes 1 ms.
 */
private fun Duration.toMillis(): Long = TimeUnit.MILLISECONDS.convert(value, timeUnit)

// Converts a millisecond timestamp to seconds, rounded half-up to two decimal places
private fun Long.toSeconds(): String {
    val timestampMillis = this
    // Dividing as a Double keeps the fraction: 1234 ms gives 1.234 before rounding, where Long
    // division would give 1.
    val timestampSeconds = timestampMillis.toDouble() / 1000
    // BigDecimal.valueOf rounds the decimal text, so 1234 ms gives "1.23" and 1235 ms "1.24".
    return BigDecimal.valueOf(timestampSeconds).setScale(2, BigDecimal.ROUND_HALF_UP).toString()
}
