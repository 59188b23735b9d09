/*
 * Pairs an AuthenticationStatus with an optional message, and neither field changes after
 * construction. Callers of getMessage must handle null, because the one-argument constructor never
 * sets it.
 */
package us.elrotro.conferenceapp2.module.login;

/**
 * Status of a login or registration attempt, with the server's message when it gave one.
 */
public class AuthenticationResult {
    private AuthenticationStatus status;
    /**
     * Stays null unless the two-argument constructor set it.
     */
    private String message;

    public AuthenticationResult(AuthenticationStatus status) {
        this.status = status;
    }

    public AuthenticationResult(AuthenticationStatus status, String message) {
        this.status = status;
        this.message = message;
    }

    public AuthenticationStatus getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }
}
