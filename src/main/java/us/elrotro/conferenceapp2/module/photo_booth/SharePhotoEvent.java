/*
 * Carries one photo model to its receiver; the constructor keeps the reference as passed, without
 * copying it.
 */
package us.elrotro.conferenceapp2.module.photo_booth;

/**
 * Asks the photo booth screen to share a photo.
 */
public class SharePhotoEvent {

    private PhotoBoothPhotoModel photo;

    public SharePhotoEvent(PhotoBoothPhotoModel photo) {
        this.photo = photo;
    }

    public PhotoBoothPhotoModel getPhoto() {
        return photo;
    }
}
