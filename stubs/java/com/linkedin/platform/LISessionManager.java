/*
 * Stand-in for the LinkedIn Mobile SDK (com.linkedin.platform, not served by the registry), a
 * sign-in service: LinkedIn can't be reached from here, so it signs in only the account whose
 * token a test's or the start's own call hands it (signIn); with none, init reports an error and
 * the session stays without a token.
 */
package com.linkedin.platform;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.linkedin.platform.errors.LIAuthError;
import com.linkedin.platform.listeners.AuthListener;
import com.linkedin.platform.utils.Scope;

public class LISessionManager {

    private static LISessionManager instance;

    private final LISession session = new LISession();
    private static String accountToken;

    /** The access token of the account that the person signs in with. */
    public static void signIn(String token) {
        accountToken = token;
    }

    public static synchronized LISessionManager getInstance(Context context) {
        if (instance == null) {
            instance = new LISessionManager();
        }
        return instance;
    }

    public void init(Activity activity, Scope scope, AuthListener listener, boolean showGoToAppStoreDialog) {
        if (accountToken == null) {
            listener.onAuthError(new LIAuthError("LinkedIn sign-in is not available"));
        } else {
            session.setAccessToken(new AccessToken(accountToken));
            listener.onAuthSuccess();
        }
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    }

    public LISession getSession() {
        return session;
    }
}
