/*
 * The three sign-in paths, one of which areTermsAgreed hands back with the consent answer.
 */
package us.elrotro.conferenceapp2.module.login;

/**
 * The way a user signs in, so that a login put on hold (for the GDPR consent) is retried the same
 * way.
 */
public enum LoginType {
    MAIL_LOGIN,
    FACEBOOK_LOGIN,
    LINKEDIN_LOGIN
}
