/*
 * Stand-in for the Simple Facebook library (com.sromku simple-fb, not served by the registry),
 * a sign-in service: the permissions that the app asks for.
 */
package com.sromku.simple.fb;

public enum Permission {
    USER_PHOTOS,
    EMAIL,
    PUBLIC_PROFILE,
    USER_FRIENDS,
    USER_ABOUT_ME
}
