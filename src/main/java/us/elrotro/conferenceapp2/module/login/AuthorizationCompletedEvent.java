/*
 * Wraps the AuthenticationResult of a finished attempt for the event bus. LinkedInLoginHelper
 * posts it as a sticky event after a profile connection.
 */
package us.elrotro.conferenceapp2.module.login;

/**
 * Posted when a login, registration or social connection has finished.
 */
public class AuthorizationCompletedEvent {
    private AuthenticationResult result;

    public AuthorizationCompletedEvent(AuthenticationResult result) {
        this.result = result;
    }

    public AuthenticationResult getResult() {
        return result;
    }
}
