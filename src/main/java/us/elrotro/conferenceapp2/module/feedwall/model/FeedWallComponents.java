/*
 * Gson fills the list from the feedwalls key; it stays null when the key is absent.
 */
package us.elrotro.conferenceapp2.module.feedwall.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * One feed wall component of the configuration with its walls.
 */
public class FeedWallComponents {

    @SerializedName("feedwalls")
    private List<FeedWall> feedwalls;

    public List<FeedWall> getFeedwalls() {
        return feedwalls;
    }
}
