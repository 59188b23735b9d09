/*
 * Forwards to Log.d, behind a flag fixed at build time.
 */
package us.elrotro.conferenceapp2.utils;

import android.util.Log;

import us.elrotro.conferenceappdemo.BuildConfig;

/**
 * Debug log that stays silent in production builds.
 */
public class CustomLog {

    public static void debug(String tag, String message) {
        // IN_PRODUCTION comes from the generated BuildConfig, so each build variant either always
        // or never logs.
        if (!BuildConfig.IN_PRODUCTION) {
            Log.d(tag, message);
        }
    }
}
