/*
 * Stand-in for Google Analytics' Tracker: keeps its fields and the hits sent through it, each
 * hit with the fields that were set when it was sent; nothing goes to any server.
 */
package com.google.android.gms.analytics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Tracker {

    private final Map<String, String> fields = new HashMap<>();
    private final List<Map<String, String>> hits = new ArrayList<>();

    public synchronized void setAppId(String appId) {
        fields.put("&aid", appId);
    }

    public synchronized void setAppName(String appName) {
        fields.put("&an", appName);
    }

    public synchronized void setScreenName(String screenName) {
        fields.put("&cd", screenName);
    }

    public synchronized void send(Map<String, String> params) {
        Map<String, String> hit = new HashMap<>(fields);
        hit.putAll(params);
        hits.add(hit);
    }
}
