package us.elrotro.conferenceapp2.mother;

/**
 * Posted when the conference list could not be downloaded.
 */
public class CannotDownloadEvent {
}
