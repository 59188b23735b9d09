/*
 * Stand-in for the Simple Facebook library (com.sromku simple-fb, not served by the registry),
 * a sign-in service: Facebook can't be reached from here, so it signs in only the account that a
 * test's or the start's own call hands it (signIn: its id, token, e-mail and name), with no
 * friends; with none, a login fails, and so do the profile and friends calls that need one; a
 * logout succeeds and forgets the account.
 */
package com.sromku.simple.fb;

import android.app.Activity;
import android.content.Intent;

import com.sromku.simple.fb.entities.Profile;
import com.sromku.simple.fb.listeners.OnFriendsListener;
import com.sromku.simple.fb.listeners.OnLoginListener;
import com.sromku.simple.fb.listeners.OnLogoutListener;
import com.sromku.simple.fb.listeners.OnProfileListener;

import java.util.ArrayList;

public class SimpleFacebook {

    private static final String NOT_SIGNED_IN = "Facebook sign-in is not available";
    private static SimpleFacebookConfiguration configuration;
    private static SimpleFacebook instance;
    private static Profile account;
    private static String accountToken;

    /** The account that the person signs in with, and its access token. */
    public static void signIn(String id, String token, String email, String name) {
        account = new Profile(id, name, email);
        accountToken = token;
    }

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
        if (account == null) {
            listener.onFail(NOT_SIGNED_IN);
        } else {
            listener.onLogin(accountToken, new ArrayList<Permission>(), new ArrayList<Permission>());
        }
    }

    public void logout(OnLogoutListener listener) {
        account = null;
        listener.onLogout();
    }

    public void getProfile(Profile.Properties properties, OnProfileListener listener) {
        if (account == null) {
            listener.onFail(NOT_SIGNED_IN);
        } else {
            listener.onComplete(account);
        }
    }

    public void getFriends(OnFriendsListener listener) {
        if (account == null) {
            listener.onFail(NOT_SIGNED_IN);
        } else {
            listener.onComplete(new ArrayList<Profile>());
        }
    }
}
