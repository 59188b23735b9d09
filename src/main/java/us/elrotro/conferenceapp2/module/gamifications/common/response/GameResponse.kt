/*
 * Gson model of a game reply. status is nullable and stays null when the reply has no status key.
 */
package us.elrotro.conferenceapp2.module.gamifications.common.response

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * Answer to a game start or stop: status 1 means the conversation started, 2 that the players
 * already know each other, 4 that the other player is in a meeting.
 */
class GameResponse {

    @SerializedName("status")
    @Expose
    var status: Int? = null
}
