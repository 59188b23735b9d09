/*
 * Carries only the photo's id, not the photo, so a receiver has to match the id against its own
 * photo and reload the like state itself.
 */
package us.elrotro.conferenceapp2.module.photo_booth;

/**
 * Tells the photo pages that the like state of a photo changed, so the one showing it refreshes.
 */
public class LikeChangeLayoutEvent {

    private String userPhotoId;

    public LikeChangeLayoutEvent(String userPhotoId) {
        this.userPhotoId = userPhotoId;
    }

    public String getUserPhotoId() {
        return userPhotoId;
    }
}
