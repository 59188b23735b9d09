/*
 * Wraps a decrypted secure packet under the JSON key "data" for Gson.
 */
package com.estimote.proximity_sdk.proximity.cloud.model

import com.google.gson.annotations.SerializedName

data class DecryptedSecurePacketResponse(
        @SerializedName("data") val decryptedSecurePacket: DecryptedSecurePacket
)
