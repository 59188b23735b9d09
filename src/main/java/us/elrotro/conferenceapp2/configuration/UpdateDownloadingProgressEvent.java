/*
 * Wraps one progress value in an event object with no setter; nothing here clamps it to 0–100.
 */
package us.elrotro.conferenceapp2.configuration;

/**
 * Event carrying the progress, in percent, of the configuration download.
 */
public class UpdateDownloadingProgressEvent {
    private int progress;

    public UpdateDownloadingProgressEvent(int progress) {
        this.progress = progress;
    }

    public int getProgress() {
        return progress;
    }
}
