package us.elrotro.conferenceapp2.module.login;

/**
 * Posted when the signed-in user has logged out.
 */
public class LogOutUserEvent {
}
