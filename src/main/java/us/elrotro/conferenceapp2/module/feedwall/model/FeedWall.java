/*
 * A read-only Gson model of one wall. Every field maps to the underscore key in its annotation,
 * and boxed types leave missing keys null.
 */
package us.elrotro.conferenceapp2.module.feedwall.model;

import com.google.gson.annotations.SerializedName;

/**
 * A feed wall of the configuration, stored locally by FeedWallModel.
 */
public class FeedWall {

    @SerializedName("id")
    private Integer id;

    @SerializedName("app_id")
    private Integer appId;

    @SerializedName("component_id")
    private Integer componentId;

    @SerializedName("user_id")
    private Integer userId;

    @SerializedName("created_type")
    private Integer createdType;

    /**
     * "default" and "public" are Java keywords, so the fields use other names and the annotations
     * keep the JSON keys.
     */
    @SerializedName("default")
    private Boolean isDefault;

    @SerializedName("public")
    private Boolean isPublic;

    @SerializedName("created_at")
    private String createdAt;

    @SerializedName("updated_at")
    private String updatedAt;

    public Integer getId() {
        return id;
    }

    public Integer getAppId() {
        return appId;
    }

    public Integer getComponentId() {
        return componentId;
    }

    public Integer getUserId() {
        return userId;
    }

    public Integer getCreatedType() {
        return createdType;
    }

    /**
     * Returns a Boolean that is null when the key was missing, and unboxing that null into a
     * boolean throws.
     */
    public Boolean getDefault() {
        return isDefault;
    }

    public Boolean getPublic() {
        return isPublic;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public String getUpdatedAt() {
        return updatedAt;
    }
}
