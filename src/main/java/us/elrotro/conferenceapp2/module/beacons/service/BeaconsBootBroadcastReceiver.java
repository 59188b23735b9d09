/*
 * Declares a broadcast receiver in the beacons service package whose onReceive takes no action on
 * the intent it gets.
 */
package us.elrotro.conferenceapp2.module.beacons.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class BeaconsBootBroadcastReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(final Context context, final Intent bootIntent) {
    }
}
