/*
 * Stand-in for the LinkedIn Mobile SDK (com.linkedin.platform, not served by the registry), a
 * sign-in service: a session's access token.
 */
package com.linkedin.platform;

public class AccessToken {

    private final String value;

    public AccessToken(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
