/*
 * Holds one leaderboard entry that Gson fills from the user_id, points and component_id keys. Its
 * position is not read from JSON and stays 0 unless it is assigned, and it picks a medal drawable
 * for places one to three.
 */
package us.elrotro.conferenceapp2.module.gamifications.common.response

import android.support.annotation.DrawableRes

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.meetingapplication.play.R

import us.elrotro.conferenceapp2.module.networking.UserModel

class ResponseTopList {

    @SerializedName("user_id")
    @Expose
    var userId: String? = null

    @SerializedName("points")
    @Expose
    var points: Int? = null

    @SerializedName("component_id")
    @Expose
    var componentId: Int? = null

    var position: Int = 0

    /**
     * Calls UserModel.get(userId) on every read, unlike user, which holds only what was assigned
     * to it.
     */
    val currentUser: UserModel?
        get() = UserModel.get(userId)

    var user: UserModel? = null

    /**
     * Gives 0, meaning no drawable, for any position other than 1, 2 or 3, including the default
     * 0.
     */
    val image: Int
        @DrawableRes
        get() = when (position) {
            1 -> R.drawable.game_1_st_place
            2 -> R.drawable.game_2_nd_place
            3 -> R.drawable.game_3_rd_place
            else -> 0
        }
}
