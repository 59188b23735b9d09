/*
 * Carries one post between Gson, a parcel and the screens that show it. Gson fills the annotated
 * fields. The parcel constructor and writeToParcel copy those same fields in the same order but
 * leave out the transient user. A thread rebuilt from a parcel therefore has user null until
 * setUser runs again. Identity rests on id alone.
 */
package us.elrotro.conferenceapp2.module.feedwall.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

import us.elrotro.conferenceapp2.module.networking.UserModel;

/**
 * A post of a feed wall with its attachments, counters and latest comments; passed to the post's
 * screen as a parcelable under "thread_extra".
 */
public class WallThread implements Parcelable {

    @SerializedName("id")
    private Integer id;

    @SerializedName("user_id")
    private Integer userId;

    @SerializedName("content")
    private String content;

    @SerializedName("created_at")
    private String createdAt;

    @SerializedName("attachments")
    private List<Attachment> attachments = new ArrayList<>();

    @SerializedName("comments_counter")
    private Integer commentsCounter;

    @SerializedName("likes_counter")
    private Integer likesCounter;

    /**
     * A primitive, so a post without the key reads as not liked rather than null.
     */
    @SerializedName("liked_by_me")
    private boolean likedByMe;

    @SerializedName("last_comments")
    private List<Comment> lastComments = new ArrayList<>();

    /**
     * The author from the local user list, once found; not parcelled.
     */
    private transient UserModel user;

    protected WallThread(Parcel in) {
        id = (Integer) in.readValue(Integer.class.getClassLoader());
        userId = (Integer) in.readValue(Integer.class.getClassLoader());
        content = in.readString();
        createdAt = in.readString();
        // Reads what writeTypedList wrote, rebuilding each item with Attachment.CREATOR; a list
        // written as null comes back as null.
        attachments = in.createTypedArrayList(Attachment.CREATOR);
        commentsCounter = (Integer) in.readValue(Integer.class.getClassLoader());
        likesCounter = (Integer) in.readValue(Integer.class.getClassLoader());
        // The boolean travels as one byte, 1 for true and 0 for false.
        likedByMe = in.readByte() != 0;
        lastComments = in.createTypedArrayList(Comment.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order here must match the parcel constructor exactly; a field added to one must go
        // in the same position in the other.
        dest.writeValue(id);
        dest.writeValue(userId);
        dest.writeString(content);
        dest.writeString(createdAt);
        dest.writeTypedList(attachments);
        dest.writeValue(commentsCounter);
        dest.writeValue(likesCounter);
        dest.writeByte((byte) (likedByMe ? 1 : 0));
        dest.writeTypedList(lastComments);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<WallThread> CREATOR = new Creator<WallThread>() {
        @Override
        public WallThread createFromParcel(Parcel in) {
            return new WallThread(in);
        }

        @Override
        public WallThread[] newArray(int size) {
            return new WallThread[size];
        }
    };

    public Integer getId() {
        return id;
    }

    public Integer getUserId() {
        return userId;
    }

    public String getContent() {
        return content;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public List<Attachment> getAttachments() {
        return attachments;
    }

    public Integer getCommentsCounter() {
        return commentsCounter;
    }

    public void setCommentsCounter(Integer commentsCounter) {
        this.commentsCounter = commentsCounter;
    }

    public Integer getLikesCounter() {
        return likesCounter;
    }

    public boolean getLikedByMe() {
        return likedByMe;
    }

    public List<Comment> getLastComments() {
        return lastComments;
    }

    /**
     * Returns whatever setUser last stored, with no lookup.
     */
    public UserModel getUser() {
        return user;
    }

    public void setUser(UserModel user) {
        this.user = user;
    }

    /**
     * The author, looked up again in the local user list on every call.
     */
    public UserModel getCurrentUser() {
        // Unlike getUser, this reads the local user list on every call, so it reflects changes to
        // that list.
        return UserModel.get(String.valueOf(userId));
    }

    /**
     * Two threads with the same id are the same post, so a page that repeats a post adds it once.
     */
    @Override
    public boolean equals(Object o) {
        // Ids 5 and 5 are equal whatever the other fields hold. A thread whose id is null equals
        // no thread.
        return o instanceof WallThread && id != null && id.equals(((WallThread) o).id);
    }

    @Override
    public int hashCode() {
        // A null id hashes to 0, and equal ids give equal hashes, which keeps hash-based
        // collections consistent with equals.
        return id == null ? 0 : id.hashCode();
    }
}
