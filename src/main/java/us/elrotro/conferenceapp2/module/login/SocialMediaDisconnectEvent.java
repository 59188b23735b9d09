/*
 * Carries only the user, so receivers tell the networks apart by SocialMediaUser.getType, which
 * uses the codes listed on that class.
 */
package us.elrotro.conferenceapp2.module.login;

/**
 * Posted when the user has signed out of a social network; the user's type tells which.
 */
public class SocialMediaDisconnectEvent {
    private SocialMediaUser socialUser;

    public SocialMediaDisconnectEvent(SocialMediaUser socialUser) {
        this.socialUser = socialUser;
    }

    public SocialMediaUser getSocialUser() {
        return socialUser;
    }
}
