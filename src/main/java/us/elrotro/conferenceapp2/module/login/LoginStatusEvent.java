/*
 * Two flags that only the constructor sets, with no setters. They carry the sign-in outcome and
 * whether the authorisation module should be told.
 */
package us.elrotro.conferenceapp2.module.login;

/**
 * Posted when the login screens close: whether the user is now signed in, and whether the
 * authorisation module should then set up its content.
 */
public class LoginStatusEvent {
    private boolean complete;
    private boolean notifyAuthorisationModule;

    public LoginStatusEvent(boolean complete, boolean notifyAuthorisationModule) {
        this.complete = complete;
        this.notifyAuthorisationModule = notifyAuthorisationModule;
    }

    public boolean isComplete() {
        return complete;
    }

    public boolean isNotifyAuthorisationModule() {
        return notifyAuthorisationModule;
    }
}
