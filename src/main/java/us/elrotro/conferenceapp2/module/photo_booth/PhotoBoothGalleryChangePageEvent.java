/*
 * Only the delta travels; the gallery adds it to its current page, so a value such as 2 skips a
 * page.
 */
package us.elrotro.conferenceapp2.module.photo_booth;

/**
 * Asks the photo booth gallery to turn the page; a delta of -1 moves back one page and +1 forward.
 */
public class PhotoBoothGalleryChangePageEvent {

    private int delta;

    public PhotoBoothGalleryChangePageEvent(int delta) {
        this.delta = delta;
    }

    public int getDelta() {
        return delta;
    }
}
