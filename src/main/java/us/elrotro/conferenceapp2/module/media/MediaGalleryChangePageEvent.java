/*
 * Page step for the gallery pager. PhotoMediaGridFragment adds the delta to the current page and
 * removes the sticky event.
 */
package us.elrotro.conferenceapp2.module.media;

/**
 * Asks the photo gallery to turn the page; a delta of -1 moves back one page and +1 forward.
 */
public class MediaGalleryChangePageEvent {

    private int delta;

    public MediaGalleryChangePageEvent(int delta) {
        this.delta = delta;
    }

    public int getDelta() {
        return delta;
    }
}
