/*
 * Retrofit endpoint that sends encrypted frame data as the ef query parameter and returns a Single
 * emitting the decrypted packet response.
 */
package com.estimote.proximity_sdk.proximity.cloud.rest

import com.estimote.proximity_sdk.proximity.cloud.model.DecryptedSecurePacketResponse
import io.reactivex.Single
import retrofit2.http.GET
import retrofit2.http.Query

internal interface SecureCloudRestApi {

  @GET("v1/decrypt")
  fun decryptSecureFrame(@Query("ef") encryptedData: String)
      : Single<DecryptedSecurePacketResponse>

}
