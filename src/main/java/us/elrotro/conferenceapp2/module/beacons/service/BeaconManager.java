/*
 * Runs one proximity observation at a time for the whole app, behind a synchronized singleton.
 * start reads the stored configuration and beacons, builds one zone for each distinct beacon name
 * and keeps the handler that the SDK returns. stop ends the observation and clears that handler,
 * so that start can build a new one. When a zone is entered, onEnter looks up the beacon and its
 * event, then either starts the activity or posts a notification that opens it.
 */
package us.elrotro.conferenceapp2.module.beacons.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import com.estimote.proximity_sdk.proximity.EstimoteCloudCredentials;
import com.estimote.proximity_sdk.proximity.ProximityObserver;
import com.estimote.proximity_sdk.proximity.ProximityObserverBuilder;
import com.estimote.proximity_sdk.proximity.ProximityZone;
import com.meetingapplication.play.R;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import kotlin.Unit;
import us.elrotro.conferenceapp2.Constant;
import us.elrotro.conferenceapp2.MainFragmentActivity;
import us.elrotro.conferenceapp2.model.ConfigModel;
import us.elrotro.conferenceapp2.module.beacons.db.BeaconDbHelper;
import us.elrotro.conferenceapp2.module.beacons.model.BeaconEvent;
import us.elrotro.conferenceapp2.module.beacons.model.BeaconModel;

/**
 * Watches the conference's beacons through the proximity SDK, signed in to the beacon cloud with
 * the configuration's Estimote app id and token. There is one near zone for each beacon name (the
 * tag that the cloud gives the beacons); entering it near a beacon of the configuration that has
 * an action opens MainFragmentActivity with that action ("ACTION_BEACONS" 29, "BEACON_MODEL"),
 * at once when the app is in front, else through a notification ("IS_NOTIFICATION").
 */
public class BeaconManager {

    public static final int ACTION_BEACONS = 29;

    private static final String CHANNEL_ID = "Beacons";
    /**
     * Created lazily inside the synchronized getInstance, so every caller shares one handler.
     */
    private static BeaconManager instance;

    /**
     * Non-null exactly while an observation runs; start, stop and isRunning read it only under the
     * instance lock.
     */
    private ProximityObserver.Handler observationHandler;
    /**
     * Only stored here for callers; nothing in this class reads it.
     */
    private boolean askingForPermission;

    private BeaconManager() {
    }

    public static synchronized BeaconManager getInstance() {
        if (instance == null) {
            instance = new BeaconManager();
        }
        return instance;
    }

    public synchronized void start(final Context context) {
        // A second start while running does nothing, so the zones keep the beacons read when
        // observation began. Call stop first to pick up new beacons.
        if (observationHandler != null) {
            return;
        }
        ConfigModel config = ConfigModel.getByAppId(String.valueOf(Constant.APP_ID));
        // Without a configuration or either Estimote value, nothing starts and the handler stays
        // null, so a later start can try again.
        if (config == null || isEmpty(config.getEstimoteAppId()) || isEmpty(config.getEstimoteToken())) {
            return;
        }
        // A LinkedHashSet drops repeated names and keeps the order in which they first appear. For
        // example, beacons named "hall", "hall" and "stage" give two zones.
        Set<String> tags = new LinkedHashSet<>();
        for (BeaconModel beacon : BeaconDbHelper.getallBeacons()) {
            if (!isEmpty(beacon.getName())) {
                tags.add(beacon.getName());
            }
        }
        // When no beacon has a name there are no zones, so nothing is observed.
        if (tags.isEmpty()) {
            return;
        }

        // The observer and the callbacks keep only the application context, so no activity is held
        // past its life.
        final Context appContext = context.getApplicationContext();
        ProximityObserver observer = new ProximityObserverBuilder(appContext,
                new EstimoteCloudCredentials(config.getEstimoteAppId(), config.getEstimoteToken()))
                .build();
        List<ProximityZone> zones = new ArrayList<>();
        for (String tag : tags) {
            zones.add(observer.zoneBuilder()
                    .forTag(tag)
                    .inNearRange()
                    .withOnEnterAction(proximityContext -> {
                        // The SDK reports the device id of the beacon entered. The lambda must
                        // return Unit.INSTANCE because the SDK's callback is a Kotlin function.
                        onEnter(appContext, proximityContext.getInfo().getDeviceId());
                        return Unit.INSTANCE;
                    })
                    .create());
        }
        // start returns the handler that stop later uses to end the observation.
        observationHandler = observer.addProximityZones(zones).start();
    }

    public synchronized void stop() {
        if (observationHandler != null) {
            // After stop, isRunning is false and the next start builds fresh zones.
            observationHandler.stop();
            observationHandler = null;
        }
    }

    public synchronized boolean isRunning() {
        return observationHandler != null;
    }

    public boolean isAskingForPermission() {
        return askingForPermission;
    }

    public void setAskingForPermission(boolean askingForPermission) {
        this.askingForPermission = askingForPermission;
    }

    private void onEnter(Context context, String deviceId) {
        // When no stored beacon matches the device id, the enter is ignored.
        BeaconModel beacon = BeaconDbHelper.getBeacon(deviceId);
        if (beacon == null) {
            return;
        }
        // A beacon without an event has no action, so nothing happens.
        BeaconEvent event = BeaconDbHelper.getEvent(beacon.getId());
        if (event == null) {
            return;
        }
        // The app counts as in front only when the activity exists and is not in the background.
        boolean inFront = MainFragmentActivity.isRunning() && !MainFragmentActivity.isInBackground();

        Intent intent = new Intent(context, MainFragmentActivity.class);
        intent.putExtra("ACTION_BEACONS", ACTION_BEACONS);
        intent.putExtra("BEACON_MODEL", event);
        // Tells the activity whether it was opened from a notification.
        intent.putExtra("IS_NOTIFICATION", !inFront);
        // FLAG_ACTIVITY_NEW_TASK is needed because the application context has no task. SINGLE_TOP
        // reuses an instance already on top instead of stacking another.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);

        if (inFront) {
            context.startActivity(intent);
        } else {
            showNotification(context, event, intent);
        }
    }

    private void showNotification(Context context, BeaconEvent event, Intent intent) {
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification channels exist only from Android O on, so the channel is created there
        // once, named and identified by CHANNEL_ID.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O && nm.getNotificationChannel(CHANNEL_ID) == null) {
            nm.createNotificationChannel(new NotificationChannel(CHANNEL_ID, CHANNEL_ID, NotificationManager.IMPORTANCE_HIGH));
        }
        // Using the event id as the request code gives each event its own PendingIntent.
        // FLAG_UPDATE_CURRENT replaces the extras when the same event fires again.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, event.getId(), intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        Notification notification = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.drawable.droid_notification)
                .setContentTitle(event.getTitle())
                .setContentText(event.getDescription())
                .setContentIntent(pendingIntent)
                .setAutoCancel(true)
                .build();
        // Using the event id as the notification id means a repeat of the same event replaces its
        // notification rather than adding another.
        nm.notify(event.getId(), notification);
    }

    private static boolean isEmpty(String value) {
        // Treats null and "" alike.
        return value == null || value.isEmpty();
    }
}
