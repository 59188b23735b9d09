/*
 * Gson serializes this into a request body with feedwall_id, content and attachment_ids keys. The
 * list is stored by reference, so changes to it before serialization show up in the body.
 */
package us.elrotro.conferenceapp2.module.feedwall.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Body of a new post on a feed wall, with the ids of the attachments uploaded for it.
 */
public class NewPost {

    @SerializedName("feedwall_id")
    private Integer feedwallId;

    @SerializedName("content")
    private String content;

    @SerializedName("attachment_ids")
    private List<Integer> attachmentIds;

    public NewPost(Integer feedwallId, String content, List<Integer> attachmentIds) {
        this.feedwallId = feedwallId;
        this.content = content;
        this.attachmentIds = attachmentIds;
    }
}
