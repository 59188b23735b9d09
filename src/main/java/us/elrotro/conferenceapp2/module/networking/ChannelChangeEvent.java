/*
 * Immutable carrier holding only the id of the chosen channel, set once in the constructor.
 */
package us.elrotro.conferenceapp2.module.networking;

/**
 * Posted when the user picks another shoutbox channel.
 */
public class ChannelChangeEvent {

    private String channelId;

    public ChannelChangeEvent(String channelId) {
        this.channelId = channelId;
    }

    public String getChannelId() {
        return channelId;
    }
}
