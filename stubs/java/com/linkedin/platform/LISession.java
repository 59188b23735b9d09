/*
 * Stand-in for the LinkedIn Mobile SDK (com.linkedin.platform, not served by the registry), a
 * sign-in service: the signed-in session and its token.
 */
package com.linkedin.platform;

public class LISession {

    private AccessToken accessToken;

    public AccessToken getAccessToken() {
        return accessToken;
    }

    void setAccessToken(AccessToken accessToken) {
        this.accessToken = accessToken;
    }
}
