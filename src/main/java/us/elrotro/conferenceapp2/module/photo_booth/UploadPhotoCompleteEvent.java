/*
 * Carries one boolean fixed at construction; isResult hands it back, and the event holds no other
 * state or behaviour.
 */
package us.elrotro.conferenceapp2.module.photo_booth;

/**
 * The end of a photo upload; ShareDialog shows the success or the failure controls.
 */
public class UploadPhotoCompleteEvent {

    private boolean result;

    public UploadPhotoCompleteEvent(boolean result) {
        this.result = result;
    }

    public boolean isResult() {
        return result;
    }
}
