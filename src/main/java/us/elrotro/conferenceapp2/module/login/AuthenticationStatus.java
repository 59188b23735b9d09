/*
 * The closed set of outcomes that AuthenticationResult carries, and every attempt ends in exactly
 * one of them.
 */
package us.elrotro.conferenceapp2.module.login;

/**
 * Outcome of a login or registration attempt.
 */
public enum AuthenticationStatus {
    AUTHENTICATION_SUCCESS,
    AUTHENTICATION_FAILED,
    AUTHENTICATION_GDPR,
    AUTHENTICATION_BAD_LOGIN_OR_PASSWORD,
    AUTHENTICATION_NOT_ON_WHITELIST,
    AUTHENTICATION_USER_EXISTS
}
