/*
 * Gson fills the fields from the id, file_url and file_content_type keys. The parcel code copies
 * the same three fields so an attachment can travel inside a WallThread.
 */
package us.elrotro.conferenceapp2.module.feedwall.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * A file uploaded to the feed wall; a new post names its attachments by id.
 */
public class Attachment implements Parcelable {

    @SerializedName("id")
    private Integer id;

    @SerializedName("file_url")
    private String fileUrl;

    @SerializedName("file_content_type")
    private String fileContentType;

    protected Attachment(Parcel in) {
        // The read order must match writeToParcel: id, then url, then type. readValue keeps a null
        // id null rather than turning it into 0.
        id = (Integer) in.readValue(Integer.class.getClassLoader());
        fileUrl = in.readString();
        fileContentType = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeValue can store a null id, which a plain int write could not.
        dest.writeValue(id);
        dest.writeString(fileUrl);
        dest.writeString(fileContentType);
    }

    @Override
    public int describeContents() {
        // The parcel holds no file descriptors, so there are no special contents to flag.
        return 0;
    }

    public static final Creator<Attachment> CREATOR = new Creator<Attachment>() {
        @Override
        public Attachment createFromParcel(Parcel in) {
            return new Attachment(in);
        }

        @Override
        public Attachment[] newArray(int size) {
            return new Attachment[size];
        }
    };

    public Integer getId() {
        return id;
    }

    public String getFileUrl() {
        return fileUrl;
    }

    public String getFileContentType() {
        return fileContentType;
    }
}
