/*
 * Stand-in for Splunk Mint (crash and network reporting, not served by the registry): keeps the
 * session's key and the extra data that the app adds to its reports; nothing is sent anywhere.
 */
package com.splunk.mint;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class Mint {

    private static final Map<String, Object> extraData = new HashMap<>();
    private static String apiKey;
    private static boolean networkMonitoring = true;

    public static synchronized void disableNetworkMonitoring() {
        networkMonitoring = false;
    }

    public static synchronized void initAndStartSession(Context context, String key) {
        apiKey = key;
    }

    public static synchronized void addExtraData(String key, Object value) {
        extraData.put(key, value);
    }
}
