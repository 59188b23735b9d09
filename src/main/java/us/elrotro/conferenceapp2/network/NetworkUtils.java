/*
 * Reports whether the device has a connected Wi-Fi or mobile network. It uses the first non-null
 * context found among the main activity, the two mother activities and the application.
 */
package us.elrotro.conferenceapp2.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import us.elrotro.conferenceapp2.HomeApplication;
import us.elrotro.conferenceapp2.MainFragmentActivity;
import us.elrotro.conferenceapp2.mother.MotherAboutActivity;
import us.elrotro.conferenceapp2.mother.MotherActivity;

public class NetworkUtils {

    public static boolean isNetworkAvailable() {

        ConnectivityManager cm = null;

        // The contexts are tried in a fixed order, and the first non-null one supplies the
        // ConnectivityManager.
        if (MainFragmentActivity.getContext() != null) {
            cm = (ConnectivityManager) MainFragmentActivity.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        } else
        if (MotherActivity.getContext() != null) {
            cm = (ConnectivityManager) MotherActivity.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        } else
        if (MotherAboutActivity.getContext() != null) {
            cm = (ConnectivityManager) MotherAboutActivity.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        } else
        if (HomeApplication.getContext() != null) {
            cm = (ConnectivityManager) HomeApplication.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        }


        NetworkInfo wifi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        NetworkInfo mobile = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

        // Only Wi-Fi and mobile are checked, so a connection of any other type gives false.
        if (wifi != null && wifi.isConnected()) {
            return true;
        } else
        if (mobile != null && mobile.isConnected()) {
            return true;
        }


        return false;
    }

}
