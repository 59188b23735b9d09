/*
 * Lazily creates and caches Google Analytics trackers behind a process-wide singleton, and sends
 * screen views, events and timings through the APP tracker. initialize must run exactly once
 * before getInstance or any log method, otherwise an IllegalStateException is thrown. Each log
 * method first stamps the tracker with the app id and name of the first stored ConfigModel, when
 * one exists, and then sends its hit.
 */
package us.elrotro.conferenceapp2.managers;

import android.content.Context;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.meetingapplication.play.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import us.elrotro.conferenceapp2.model.ConfigModel;

public final class AnalyticsTrackers {

    /**
     * Set once by initialize; a second initialize throws rather than replacing it.
     */
    private static AnalyticsTrackers sInstance;

    public static synchronized void initialize(Context context) {
        if (sInstance != null) {
            throw new IllegalStateException("Extra call to initialize analytics trackers");
        }

        sInstance = new AnalyticsTrackers(context);
    }

    /**
     * An enumeration of various analytics targets supported by this app.
     */
    public enum Target {
        APP
    }

    public static synchronized AnalyticsTrackers getInstance() {
        if (sInstance == null) {
            throw new IllegalStateException("Call initialize() before getInstance()");
        }

        return sInstance;
    }

    private final Map<Target, Tracker> mTrackers = new HashMap<>();
    private final Context mContext;

    /**
     * Stores the application context rather than the passed one, because the singleton lives for
     * the whole process.
     */
    private AnalyticsTrackers(Context context) {
        mContext = context.getApplicationContext();
    }

    /**
     * Builds a tracker from the R.xml.app_tracker configuration on the first request for a target
     * and returns the cached one afterwards. It is synchronized so that concurrent first calls
     * create only one tracker.
     */
    public synchronized Tracker get(Target target) {
        if (!mTrackers.containsKey(target)) {
            Tracker tracker;

            switch (target) {
                case APP:
                    tracker = GoogleAnalytics.getInstance(mContext).newTracker(R.xml.app_tracker);
                    mTrackers.put(target, tracker);
                    break;
                default:
                    throw new IllegalArgumentException(
                            "Unhandled analytics target " + target);

            }
        }

        return mTrackers.get(target);
    }

    /**
     * Goes through getInstance, so it throws if initialize has not run; only the APP target is
     * used.
     */
    private synchronized Tracker getGoogleAnalyticsTracker() {
        return getInstance().get(AnalyticsTrackers.Target.APP);
    }

    public void logScreen(String screenName) {
        Tracker googleAnalyticsTracker = getGoogleAnalyticsTracker();
        // App id and name come from the first ConfigModel. With none stored, the shared tracker
        // keeps whatever values it was last given.
        List<ConfigModel> configModelList = ConfigModel.getAll();
        if (!configModelList.isEmpty()) {
            googleAnalyticsTracker.setAppId(configModelList.get(0).getAppId());
            googleAnalyticsTracker.setAppName(configModelList.get(0).getName());
        }
        googleAnalyticsTracker.setScreenName(screenName);
        googleAnalyticsTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    public void logEvent(String action, String label) {
        Tracker googleAnalyticsTracker = getGoogleAnalyticsTracker();
        List<ConfigModel> configModelList = ConfigModel.getAll();
        if (!configModelList.isEmpty()) {
            googleAnalyticsTracker.setAppId(configModelList.get(0).getAppId());
            googleAnalyticsTracker.setAppName(configModelList.get(0).getName());
        }
        // The event value is always zero; only action and label vary.
        googleAnalyticsTracker.send(new HitBuilders.EventBuilder()
                .setCategory("Events")
                .setAction(action)
                .setLabel(label)
                .setValue(0L)
                .build());
    }

    public void logTime(long time, String event) {
        Tracker googleAnalyticsTracker = getGoogleAnalyticsTracker();
        List<ConfigModel> configModelList = ConfigModel.getAll();
        if (!configModelList.isEmpty()) {
            googleAnalyticsTracker.setAppId(configModelList.get(0).getAppId());
            googleAnalyticsTracker.setAppName(configModelList.get(0).getName());
        }
        // time is sent as the timing value under category Time, labelled with event and with
        // variable Android.
        googleAnalyticsTracker.send(new HitBuilders.TimingBuilder()
                .setCategory("Time")
                .setValue(time)
                .setLabel(event)
                .setVariable("Android")
                .build());
    }
}
