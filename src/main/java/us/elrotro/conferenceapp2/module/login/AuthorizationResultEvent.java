/*
 * Carries a single int choice through the event bus, and the constructor stores the value without
 * checking its range.
 */
package us.elrotro.conferenceapp2.module.login;

/**
 * Posted by AuthorizationDialog when it closes: the button the user chose (1 to 4).
 */
public class AuthorizationResultEvent {
    private int result;

    public AuthorizationResultEvent(int result) {
        this.result = result;
    }

    public int getResult() {
        return result;
    }
}
