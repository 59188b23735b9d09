package us.elrotro.conferenceapp2.module.networking;

/**
 * Posted when the list of users online has been downloaded again.
 */
public class OnlineUsersChangeEvent {
}
