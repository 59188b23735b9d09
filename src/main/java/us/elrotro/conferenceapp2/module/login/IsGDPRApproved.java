/*
 * Callback that receives the consent answer together with the login type to retry.
 */
package us.elrotro.conferenceapp2.module.login;

/**
 * Told by GDPRDialog whether the user agreed to the terms, for the login of the given type.
 */
public interface IsGDPRApproved {
    void areTermsAgreed(boolean agreed, LoginType loginType);
}
