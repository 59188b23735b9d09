/*
 * Pairs the social user with the LoginType that produced it. LinkedInLoginHelper posts it as a
 * sticky event, so a subscriber that registers later still receives the last one.
 */
package us.elrotro.conferenceapp2.module.login;

/**
 * Posted when a social network has signed the user in (null user when it failed).
 */
public class SocialMediaConnectedEvent {
    private SocialMediaUser socialUser;
    private LoginType loginType;

    public SocialMediaConnectedEvent(SocialMediaUser socialUser, LoginType loginType) {
        this.socialUser = socialUser;
        this.loginType = loginType;
    }

    public SocialMediaUser getSocialUser() {
        return socialUser;
    }

    public LoginType getLoginType() {
        return loginType;
    }
}
