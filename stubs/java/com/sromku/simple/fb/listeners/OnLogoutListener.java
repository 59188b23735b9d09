/*
 * Stand-in for the Simple Facebook library (com.sromku simple-fb, not served by the registry),
 * a sign-in service: told when the user has logged out.
 */
package com.sromku.simple.fb.listeners;

public interface OnLogoutListener {

    void onLogout();
}
