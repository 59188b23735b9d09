/*
 * Stand-in for Firebase Cloud Messaging's service (every served firebase-messaging needs
 * AndroidX): the service that push messages are handed to. No push server reaches this machine;
 * whoever holds a message hands it to onMessageReceived.
 */
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public abstract class FirebaseMessagingService extends Service {

    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
