package us.elrotro.conferenceapp2.module.events;

import android.content.Context;

import com.meetingapplication.play.R;

/**
 * Stands in for a user that no longer exists: only the display name and a white colour are set.
 */
public class AnonymousUserModel extends UserModel {

    public AnonymousUserModel(Context context) {
        super(context.getString(R.string.networking_user_deleted),
                null,
                null,
                null,
                "#FFFFFFFF",
                null,
                null,
                null);
    }
}
