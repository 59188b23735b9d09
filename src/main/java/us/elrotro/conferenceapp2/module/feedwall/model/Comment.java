/*
 * A feed wall comment read by Gson from the id, user_id, content and created_at keys, and copied
 * field by field through a parcel. The author is not stored; getCurrentUser looks it up each time
 * it is called.
 */
package us.elrotro.conferenceapp2.module.feedwall.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import us.elrotro.conferenceapp2.module.networking.UserModel;

/**
 * A comment on a feed wall post. An empty one stands for the "load all comments" footer.
 */
public class Comment implements Parcelable {

    @SerializedName("id")
    private Integer id;

    @SerializedName("user_id")
    private Integer userId;

    @SerializedName("content")
    private String content;

    @SerializedName("created_at")
    private String createdAt;

    /**
     * Builds the empty comment with every field null, and gives Gson a constructor to call.
     */
    public Comment() {
    }

    protected Comment(Parcel in) {
        // Same order as writeToParcel; a field added to one must be added to the other at the same
        // place.
        id = (Integer) in.readValue(Integer.class.getClassLoader());
        userId = (Integer) in.readValue(Integer.class.getClassLoader());
        content = in.readString();
        createdAt = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(id);
        dest.writeValue(userId);
        dest.writeString(content);
        dest.writeString(createdAt);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Comment> CREATOR = new Creator<Comment>() {
        @Override
        public Comment createFromParcel(Parcel in) {
            return new Comment(in);
        }

        @Override
        public Comment[] newArray(int size) {
            return new Comment[size];
        }
    };

    public Integer getUserId() {
        return userId;
    }

    public String getContent() {
        return content;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    /**
     * The author, looked up in the local user list.
     */
    public UserModel getCurrentUser() {
        // A null userId becomes the key "null", so the lookup result then depends only on what
        // UserModel.get does with that key.
        return UserModel.get(String.valueOf(userId));
    }
}
