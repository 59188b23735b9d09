package us.elrotro.conferenceapp2.module.login;

/**
 * Posted when the signed-in user's profile has changed.
 */
public class ProfileChangedEvent {
}
