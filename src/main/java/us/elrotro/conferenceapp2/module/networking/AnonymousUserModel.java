/*
 * Builds a UserModel whose second constructor argument is the text of the networking_user_deleted
 * string resource.
 */
package us.elrotro.conferenceapp2.module.networking;

import android.content.Context;

import com.meetingapplication.play.R;

/**
 * AnonymousUserModel class.
 */
public class AnonymousUserModel extends UserModel {

    public AnonymousUserModel(Context context) {
        // The Context is used only for that lookup; the other arguments are null, empty, zero,
        // false or the opaque white colour string.
        super(null, context.getString(R.string.networking_user_deleted), null, null, null, null, null,
                "", "#FFFFFFFF", null, null,
                null, null, null, null, null,
                null, 0, 0, 0, 0,
                false, false, "", "");
    }
}
