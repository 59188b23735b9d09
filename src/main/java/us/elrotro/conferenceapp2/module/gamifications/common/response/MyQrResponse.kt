/*
 * Gson model with a single nullable field; token stays null when the reply has no token key.
 */
package us.elrotro.conferenceapp2.module.gamifications.common.response

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * The signed-in player's own gamification token, shown as a QR code.
 */
class MyQrResponse {

    @SerializedName("token")
    @Expose
    var token: String? = null
}
