/*
 * Immutable pair set once in the constructor; neither part is checked, so either may be null.
 */
package us.elrotro.conferenceapp2.module.networking;

/**
 * One message with its sender.
 */
public class MessageWithUserObject {

    private MessageModel message;
    private UserModel user;

    public MessageWithUserObject(MessageModel message, UserModel user) {
        this.message = message;
        this.user = user;
    }

    public MessageModel getMessage() {
        return message;
    }

    public UserModel getUser() {
        return user;
    }
}
