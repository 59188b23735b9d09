/*
 * Turns a stream of scanned encrypted packets into a stream of EstimoteLocation values. Packets
 * are grouped by hex payload, and each group is shared. Only its first packet goes to secureCloud,
 * and every later packet of the group is paired with that cloud answer. A group ends at a fixed
 * deadline or after a gap with no packet of its payload. A failed lookup or an unresolved payload
 * yields nothing downstream.
 */
package com.estimote.proximity_sdk.proximity.cloud.resolver

import com.estimote.android_ketchup.kotlin_goodness.toHexString
import com.estimote.internal_plugins_api.scanning.EstimoteLocation
import com.estimote.internal_plugins_api.scanning.EstimoteSecure
import com.estimote.internal_plugins_api.scanning.MacAddress
import com.estimote.proximity_sdk.proximity.cloud.SecureCloud
import com.estimote.proximity_sdk.proximity.cloud.model.ResolvedEstimoteLocation

import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.functions.BiFunction

import java.util.concurrent.TimeUnit

/**
 * The fixed timeout caps how long one payload group lives, and the other timeout is the longest
 * allowed gap between packets of that payload.
 */
internal class EstimoteLocationSecurePacketResolver(private val secureCloud: SecureCloud<ResolvedEstimoteLocation>,
                                           private val payloadFixedTimeoutValue: Long,
                                           private val payloadFixedTimeoutUnit: TimeUnit,
                                           private val payloadTimeoutValue: Long,
                                           private val payloadTimeoutUnit: TimeUnit) {

  /**
   * Each group becomes its own stream of locations, and flatMap merges all of them into one
   * output.
   */
  fun resolveEstimoteLocation(encryptedPacketObservable: Observable<EstimoteSecure>) =
      encryptedPacketObservable
          .groupBy { it.payload.toHexString() }
          .map { groupedObservableWithPacketFrames ->
            groupedObservableWithPacketFrames.completeAfterFixedTime()
                .completeWhenThereIsNoMorePacketsWithThisPayloadAround()
                .share()
                .let { packetObservable ->
                  val resolvedPacketObservable = packetObservable.firstOrError()
                      .tryResolvingInCloud()
                      .onErrorReturn { MaybeResolvedEstimoteLocation(estimoteLocation = null) }
                      .toObservable()

                  // withLatestFrom drops packets that arrive before the cloud answer, so output
                  // for a payload starts only once its lookup finishes.
                  packetObservable.withLatestFrom(
                      resolvedPacketObservable,
                      BiFunction(::joinResolvedPacketWithScannedFrame))
                }
                .filterOnlyResolvedPackets()
          }
          .flatMap { it }

  /**
   * Keeps the per-scan fields (mac address, rssi, timestamp) from the packet and takes device id,
   * channel, protocol version and measured power from the cloud result.
   */
  private fun joinResolvedPacketWithScannedFrame(
      scannedPacket: EstimoteSecure,
      maybeResolvedEstimoteLocation: MaybeResolvedEstimoteLocation): MaybeEstimoteLocation =
      if (maybeResolvedEstimoteLocation.estimoteLocation is ResolvedEstimoteLocation) {
        MaybeEstimoteLocation(
            estimoteLocation = EstimoteLocationPacket(
                macAddress = scannedPacket.macAddress,
                rssi = scannedPacket.rssi,
                timestamp = scannedPacket.timestamp,
                deviceId = maybeResolvedEstimoteLocation.estimoteLocation.deviceId,
                channel = maybeResolvedEstimoteLocation.estimoteLocation.channel,
                protocolVersion = maybeResolvedEstimoteLocation.estimoteLocation.protocolVersion,
                measuredPower = maybeResolvedEstimoteLocation.estimoteLocation.measuredPower
            )
        )
      }
      else {
        MaybeEstimoteLocation(estimoteLocation = null)
      }

  /**
   * Only one packet per group reaches resolvePacket, so there is a single cloud call per payload
   * group.
   */
  private fun Single<EstimoteSecure>.tryResolvingInCloud() = this
      .flatMap { encryptedPacket ->
        secureCloud.resolvePacket(encryptedPacket)
            .map { MaybeResolvedEstimoteLocation(it) }
      }

  // Completes the payload group after a fixed time, no matter whether packets keep coming
  private fun Observable<EstimoteSecure>.completeAfterFixedTime(): Observable<EstimoteSecure> = this
      .takeUntil(Observable.timer(payloadFixedTimeoutValue, payloadFixedTimeoutUnit))

  /**
   * Completes the group instead of failing once no packet arrives for the idle timeout, for
   * example 2 seconds after the last one.
   */
  private fun Observable<EstimoteSecure>.completeWhenThereIsNoMorePacketsWithThisPayloadAround() =
      this.timeout(payloadTimeoutValue, payloadTimeoutUnit, Observable.empty())

  /**
   * The non-null assertion holds because the filter lets through only entries with a location.
   */
  private fun Observable<MaybeEstimoteLocation>.filterOnlyResolvedPackets(): Observable<EstimoteLocation> = this
      .filter { it.estimoteLocation != null }
      .map { it.estimoteLocation!! }

  /**
   * Wraps a nullable result so that a missing location can travel as an item, since RxJava 2
   * streams reject null values.
   */
  internal data class MaybeResolvedEstimoteLocation(val estimoteLocation: ResolvedEstimoteLocation?)

  /**
   * Carries either a joined location or null for an unresolved packet.
   */
  internal data class MaybeEstimoteLocation(val estimoteLocation: EstimoteLocation?)

  /**
   * A location built from one scan combined with cloud data.
   */
  internal data class EstimoteLocationPacket(
      override val macAddress: MacAddress,
      override val rssi: Int,
      override val timestamp: Long,
      override val deviceId: String,
      override val channel: Int,
      override val protocolVersion: Int,
      override val measuredPower: Int) : EstimoteLocation

}
