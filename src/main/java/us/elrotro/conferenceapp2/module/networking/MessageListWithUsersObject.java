/*
 * Pairs a message list with a user map so one result carries both; as a LinkedHashMap, the map
 * keeps insertion order. The no-argument form starts both empty rather than null, and the getters
 * return the held collections themselves, so callers can fill them in place.
 */
package us.elrotro.conferenceapp2.module.networking;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * A page of messages together with their senders, keyed by user id.
 */
public class MessageListWithUsersObject {

    private List<MessageModel> messages;
    private LinkedHashMap<String, UserModel> users;

    public MessageListWithUsersObject() {
        this(new ArrayList<MessageModel>(), new LinkedHashMap<String, UserModel>());
    }

    public MessageListWithUsersObject(List<MessageModel> messages, LinkedHashMap<String, UserModel> users) {
        this.messages = messages;
        this.users = users;
    }

    public List<MessageModel> getMessages() {
        return messages;
    }

    public LinkedHashMap<String, UserModel> getUsers() {
        return users;
    }
}
