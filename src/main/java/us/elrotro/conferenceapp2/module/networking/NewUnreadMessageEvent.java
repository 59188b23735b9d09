package us.elrotro.conferenceapp2.module.networking;

/**
 * Posted when a private message arrives.
 */
public class NewUnreadMessageEvent {
}
