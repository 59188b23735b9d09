/*
 * Stand-in for the Simple Facebook library (com.sromku simple-fb, not served by the registry),
 * a sign-in service: Facebook can't be reached from here, so it signs no one in: a login fails,
 * and so do the profile and friends calls that need one; a logout succeeds.
 */
package com.sromku.simple.fb;

import android.app.Activity;
import android.content.Intent;

import com.sromku.simple.fb.entities.Profile;
import com.sromku.simple.fb.listeners.OnFriendsListener;
import com.sromku.simple.fb.listeners.OnLoginListener;
import com.sromku.simple.fb.listeners.OnLogoutListener;
import com.sromku.simple.fb.listeners.OnProfileListener;

public class SimpleFacebook {

    private static final String NOT_SIGNED_IN = "Facebook sign-in is not available";
    private static SimpleFacebookConfiguration configuration;
    private static SimpleFacebook instance;

    public static void setConfiguration(SimpleFacebookConfiguration simpleFacebookConfiguration) {
        configuration = simpleFacebookConfiguration;
    }

    public static synchronized SimpleFacebook getInstance(Activity activity) {
        if (instance == null) {
            instance = new SimpleFacebook();
        }
        return instance;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void login(OnLoginListener listener) {
        listener.onFail(NOT_SIGNED_IN);
    }

    public void logout(OnLogoutListener listener) {
        listener.onLogout();
    }

    public void getProfile(Profile.Properties properties, OnProfileListener listener) {
        listener.onFail(NOT_SIGNED_IN);
    }

    public void getFriends(OnFriendsListener listener) {
        listener.onFail(NOT_SIGNED_IN);
    }
}
