/*
 * Bundles the three values of an activity result into one immutable object, so they can be passed
 * along together.
 */
package us.elrotro.conferenceapp2.utils;

import android.content.Intent;

/**
 * An activity result, handed on by OnActivityResultObserver to the fragments that wait for it.
 */
public class ActivityResult {
    public final int requestCode;
    public final int resultCode;
    public final Intent intent;

    public ActivityResult(int requestCode, int resultCode, Intent intent) {
        this.requestCode = requestCode;
        this.resultCode = resultCode;
        // intent may be null when the finished activity returned no data.
        this.intent = intent;
    }
}
