/*
 * Declares Retrofit endpoints that send analytics event batches and telemetry batches to the cloud
 * and look up zone bounds for a device id. Each call returns an RxJava Completable, so callers see
 * only completion or an error.
 */
package com.estimote.proximity_sdk.proximity.cloud.rest

import com.estimote.proximity_sdk.proximity.cloud.model.CloudAnalyticsEventsBatch
import com.estimote.proximity_sdk.proximity.cloud.model.CloudTelemetryBatch
import io.reactivex.Completable
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path

internal interface AnalyticsCloudRestApi {

  @POST("v3/analytics/track_events")
  fun postAnalyticsEvents(@Body events: CloudAnalyticsEventsBatch)
      : Completable

  @POST("v3/telemetry")
  fun postTelemetry(@Body telemetry: CloudTelemetryBatch)
      : Completable

  @GET("v2/devices/{id}/zones_bounds")
  fun getZonesBounds(@Path("id") id: String)
      : Completable

}
