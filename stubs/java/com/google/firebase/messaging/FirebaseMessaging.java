/*
 * Stand-in for Firebase Cloud Messaging's topic subscriptions: keeps the topics that the app has
 * subscribed to, in place of the push server.
 */
package com.google.firebase.messaging;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

public class FirebaseMessaging {

    private static FirebaseMessaging instance;

    private final Set<String> topics = Collections.synchronizedSet(new LinkedHashSet<String>());

    public static synchronized FirebaseMessaging getInstance() {
        if (instance == null) {
            instance = new FirebaseMessaging();
        }
        return instance;
    }

    public void subscribeToTopic(String topic) {
        // This takes effect at once here; the real subscription is made with the server
        // asynchronously.
        topics.add(topic);
    }

    public void unsubscribeFromTopic(String topic) {
        topics.remove(topic);
    }

    /** True while the app is subscribed to the topic, so that a message sent to it reaches the app. */
    public boolean isSubscribed(String topic) {
        return topics.contains(topic);
    }
}
