/*
 * Carries only the id of the channel that received the message, fixed at construction.
 */
package us.elrotro.conferenceapp2.module.networking;

/**
 * Posted when a new message arrives in a shoutbox channel.
 */
public class NewChannelMessageEvent {

    private String channelId;

    public NewChannelMessageEvent(String channelId) {
        this.channelId = channelId;
    }

    public String getChannelId() {
        return channelId;
    }
}
