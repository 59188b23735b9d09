/*
 * Declares Retrofit queries for the device ids carrying a named tag and for paginated attachment
 * listings. Each call returns an RxJava Single that emits one parsed response or an error.
 */
package com.estimote.proximity_sdk.proximity.cloud.rest

import com.estimote.cloud_plugin.common.model.EstimoteCloudPage
import com.estimote.proximity_sdk.proximity.cloud.model.ProximityAttachmentCloudModel
import com.estimote.proximity_sdk.proximity.cloud.model.ProximityAttachmentResponse
import com.estimote.proximity_sdk.proximity.cloud.model.ProximityTagResponseCloudModel
import io.reactivex.Single
import retrofit2.http.GET
import retrofit2.http.Query

internal interface ProximityCloudRestApi {

  @GET("v3/tags/devices")
  fun getDeviceIdsForTag(@Query("name") tag: String): Single<ProximityTagResponseCloudModel>

  @GET("v3/attachments")
  fun getProximityAttachments(@Query("payload") payload: String, @Query("page") pageNumber: Int): Single<EstimoteCloudPage<ProximityAttachmentResponse>>

  /**
   * Same path as the payload-filtered overload but without a payload filter, and each page's
   * content is parsed as a list of attachment models.
   */
  @GET("v3/attachments")
  fun getProximityAttachments(@Query("page") pageNumber: Int): Single<EstimoteCloudPage<List<ProximityAttachmentCloudModel>>>
}
