package us.elrotro.conferenceapp2.mother;

/**
 * Posted to download the conference list again.
 */
public class RetryDownloadEvent {
}
