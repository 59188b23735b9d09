/*
 * Carries only the tapped user's id, set once at construction, so any profile data must be looked
 * up from it.
 */
package us.elrotro.conferenceapp2.module.networking;

/**
 * Posted when a user's photo is tapped, to open that user's profile.
 */
public class ShowUserProfileEvent {

    private String userId;

    public ShowUserProfileEvent(String userId) {
        this.userId = userId;
    }

    public String getUserId() {
        return userId;
    }
}
