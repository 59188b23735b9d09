/*
 * Starts configuration downloads and announces new configurations through one shared instance.
 * Each method passes a finish listener to executeTask as the task parameter, and the task calls it
 * from onPostExecute. An isDownloading flag is set after a download starts and cleared by that
 * listener. While the flag is set, updateApplicationIfNewConfigurationAvailable starts nothing,
 * and downloadConfiguration starts a download only if the splash screen holds no task.
 */
package us.elrotro.conferenceapp2.configuration;

import android.content.Context;

import java.util.Observable;

import de.greenrobot.event.EventBus;
import us.elrotro.conferenceapp2.MainFragmentActivity;
import us.elrotro.conferenceapp2.asynctask.AsyncTaskListener;
import us.elrotro.conferenceapp2.module.abstracts.event.ConfigurationChangedEvent;
import us.elrotro.conferenceapp2.module.menu.MenuObserver;
import us.elrotro.conferenceappdemo.BuildConfig;

public class ConfigurationManager extends Observable {
    private boolean isDownloading;
    private static ConfigurationManager instance;

    private ConfigurationManager() {
        // do nothing
    }

    public static ConfigurationManager getInstance() {
        if (instance == null) {
            instance = new ConfigurationManager();
        }
        return instance;
    }

    public void downloadConfiguration(final AsyncTaskListener callback, Context context) {
        if (!isDownloading || SplashScreen.getInstance().getTask() == null) {
            DownloadConfigurationAsyncTask task = new DownloadConfigurationAsyncTask(context);
            task.executeTask(new AsyncTaskListener() {

                @Override
                public void onTaskFinished(Object result) {
                    if (callback != null) {
                        callback.onTaskFinished(result);
                    }

                    isDownloading = false;
                }
            });

            // Only mother builds store the task on the splash screen, where cancelling the splash
            // cancels it.
            if (BuildConfig.IS_MOTHER) {
                SplashScreen.getInstance().setTask(task);
            }
            isDownloading = true;
        }
    }

    public void updateApplicationIfNewConfigurationAvailable(final AsyncTaskListener callback, Context context) {
        if (!isDownloading) {
            DownloadConfigurationAsyncTask task = new DownloadConfigurationAsyncTask(context);
            task.executeTask(new AsyncTaskListener() {
                @Override
                public void onTaskFinished(Object result) {
                    // The result is dropped unless the main activity exists, runs and is in the
                    // foreground, but the flag is cleared either way.
                    if (MainFragmentActivity.getActivity() != null && MainFragmentActivity.isRunning() && !MainFragmentActivity.isInBackground()) {
                        // A true result means a new configuration was parsed and stored, so
                        // observers, the event bus and the menu are told. The callback only hears
                        // false or null results.
                        if (result != null && (Boolean) result) {
                            ConfigurationManager.this.setChanged();
                            ConfigurationManager.this.notifyObservers();
                            EventBus.getDefault().post(new ConfigurationChangedEvent());
                            MenuObserver.update();
                        } else if (callback != null) {
                            callback.onTaskFinished(result);
                        }
                    }

                    isDownloading = false;
                }
            });
            isDownloading = true;
        }
    }

    public static void update() {
        // setChanged must come first: Observable only notifies while its changed flag is set, and
        // notifyObservers clears it.
        ConfigurationManager.getInstance().setChanged();
        ConfigurationManager.getInstance().notifyObservers();
    }
}
