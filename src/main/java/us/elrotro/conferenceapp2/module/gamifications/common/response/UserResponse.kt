/*
 * Gson model of a user record. Every field carries @Expose, so it reads the same whether or not
 * the Gson instance requires that annotation. All fields are nullable except id.
 */
package us.elrotro.conferenceapp2.module.gamifications.common.response

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * A user's public details from the server, cached into networking's UserModel by the callers.
 */
class UserResponse {

    /**
     * A non-null Int defaulting to 0, so a reply without an id reads as 0 rather than null.
     */
    @SerializedName("id")
    @Expose
    var id: Int = 0

    @SerializedName("name")
    @Expose
    var name: String? = null

    /**
     * Either photo url may be null; nothing here falls back from one to the other.
     */
    @SerializedName("photo_url")
    @Expose
    var photoUrl: String? = null

    @SerializedName("photo_thumb_url")
    @Expose
    var photoThumbUrl: String? = null

    @SerializedName("organization")
    @Expose
    var organization: String? = null

    @SerializedName("organization_role")
    @Expose
    var organizationRole: String? = null

    /**
     * Profile urls and user ids come as one pair per social network, and any of them may be null
     * independently.
     */
    @SerializedName("facebook_profile_url")
    @Expose
    var facebookProfileUrl: String? = null

    @SerializedName("google_plus_profile_url")
    @Expose
    var googlePlusProfileUrl: String? = null

    @SerializedName("linkedin_profile_url")
    @Expose
    var linkedinProfileUrl: String? = null

    @SerializedName("facebook_user_id")
    @Expose
    var facebookUserId: String? = null

    @SerializedName("google_plus_user_id")
    @Expose
    var googlePlusUserId: String? = null

    @SerializedName("linkedin_user_id")
    @Expose
    var linkedinUserId: String? = null

    @SerializedName("bio")
    @Expose
    var bio: String? = null
}
