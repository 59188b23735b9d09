/*
 * Gson writes it as a single content key, for example {"content":"Nice talk"}.
 */
package us.elrotro.conferenceapp2.module.feedwall.model;

import com.google.gson.annotations.SerializedName;

/**
 * Body of a new comment on a post.
 */
public class ContentComment {

    @SerializedName("content")
    private String content;

    public ContentComment(String content) {
        this.content = content;
    }
}
