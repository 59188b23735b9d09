/*
 * Shows the startup dialog with a progress wheel that spins until the first progress event, then
 * tracks configuration processing or download progress received over EventBus. It also holds the
 * DownloadConfigurationAsyncTask that ConfigurationManager stores in mother builds. Cancelling the
 * dialog stops that task, and while no task is held ConfigurationManager may start a new download.
 * initialize replaces a static instance that the instance methods work through. The screen stays
 * registered for events until dismiss.
 */
package us.elrotro.conferenceapp2.configuration;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

import com.meetingapplication.play.R;

import de.greenrobot.event.EventBus;

import us.elrotro.conferenceapp2.MainFragmentActivity;
import us.elrotro.conferenceapp2.customviews.CustomProgressWheel;
import us.elrotro.conferenceapp2.module.menu.MenuFragment;
import us.elrotro.conferenceapp2.mother.MotherActivity;
import us.elrotro.conferenceapp2.utils.CustomLog;
import us.elrotro.conferenceappdemo.BuildConfig;

/**
 * View shown during application startup.
 */
public class SplashScreen {
    private static final String LOG_TAG = "us.elrotro.conferenceapp2.configuration.SplashScreen";
    private static SplashScreen instance;

    private CustomProgressWheel progress;
    private Dialog splash;

    /**
     * ConfigurationManager sets this in mother builds. While it is null, ConfigurationManager may
     * start a download even though one is flagged as running.
     */
    private DownloadConfigurationAsyncTask task;

    public DownloadConfigurationAsyncTask getTask() {
        return task;
    }

    public void setTask(DownloadConfigurationAsyncTask task) {
        this.task = task;
    }

    public SplashScreen(final Context context) {
        EventBus.getDefault().register(this);

        splash = new Dialog(context, android.R.style.Theme_Holo_Light_NoActionBar);
        splash.setContentView(R.layout.splash_layout);
        splash.setCancelable(true);
        splash.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (context instanceof MotherActivity) {
                    ((MotherActivity) context).finish();
                } else if (BuildConfig.IS_MOTHER) {
                    // cancelTask interrupts the stored download and, if it is registered and not
                    // queued, removes it from AsyncTaskManager before the app returns to the
                    // mother.
                    if (task != null) {
                        task.cancelTask();
                    }
                    MenuFragment.returnToMother(MainFragmentActivity.getActivity());
                } else {
                    MainFragmentActivity.getActivity().finish();
                }
            }
        });

        progress = (CustomProgressWheel) splash.findViewById(R.id.progress);
        progress.setProgress(0);
        progress.setText(String.valueOf(0));
        // The wheel spins without a value until the first progress event stops it.
        progress.spin();
    }

    /**
     * Creates new instance of a {@link us.elrotro.conferenceapp2.configuration.SplashScreen}
     *
     * @param context context to create instance of SplashScreen
     */
    public static void initialize(Context context) {
        instance = new SplashScreen(context);
        CustomLog.debug(LOG_TAG, "Initialized.");
    }

    /**
     * Stays true after dismiss, since only initialize sets the static instance.
     */
    public static boolean isInitialized() {
        return instance != null;
    }

    public static SplashScreen getInstance() {
        return instance;
    }

    public boolean isShowing() {
        return splash != null && instance.splash.isShowing();
    }

    //eventbus
    public void onEvent(UpdateConfigurationProgressEvent event) {
        if (progress.isSpinning()) {
            progress.stopSpinning();
        }
        if (progress != null) {
            if (event.getAllItemsCount() < 360) {
                int pr = (int) (360.0f / ((float) event.getAllItemsCount()) * (float) (event.getItemsCounter()));
                progress.setProgress(pr > 360 ? 360 : pr);
            } else {
                int pr = (int) Math.ceil(360.0f / ((float) event.getAllItemsCount()) * (float) (event.getItemsCounter()));
                progress.setProgress(pr > 360 ? 360 : pr);
            }

            if (event.getAllItemsCount() < 100) {
                int pr = (int) (100.0f / ((float) event.getAllItemsCount()) * (float) (event.getItemsCounter()));
                progress.setText(String.valueOf(pr > 100 ? 100 : pr));
            } else {
                int pr = (int) Math.ceil(100.0f / ((float) event.getAllItemsCount()) * (float) (event.getItemsCounter()));
                progress.setText(String.valueOf(pr > 100 ? 100 : pr));
            }
        }
    }

    /**
     * Stops the spin before showing a value. The value goes to the text as is and to the wheel
     * times 3.6, so 25 gives 90.
     */
    public void onEvent(UpdateDownloadingProgressEvent event) {
        if (progress.isSpinning()) {
            progress.stopSpinning();
        }
        if (progress != null) {
            progress.setProgress((int) (3.6f * event.getProgress()));
            progress.setText(String.valueOf(event.getProgress()));
        }
    }

    public void show() {
        // Each show restarts the wheel at zero and spinning, even when the dialog is missing and
        // nothing is shown.
        if (progress != null) {
            progress.setProgress(0);
            progress.setText(String.valueOf(0));
            progress.spin();
        }
        if (instance.splash == null) {
            CustomLog.debug(LOG_TAG, "Splash.getInstance().splash is null. You must initialize Splash.");
            return;
        }

        if (!isShowing()) {
            CustomLog.debug(LOG_TAG, "Showing.");
            instance.splash.show();
        } else {
            CustomLog.debug(LOG_TAG, "Already shown.");
        }
    }

    public void dismiss() {
        // Unregisters first, so events stop even if the dialog was already dismissed.
        EventBus.getDefault().unregister(this);
        if (instance.splash == null) {
            CustomLog.debug(LOG_TAG, "Splash.getInstance().splash is null. You must initialize Splash.");
            return;
        }

        if (isShowing()) {
            CustomLog.debug(LOG_TAG, "Dismissing.");
            instance.splash.dismiss();
            // With the dialog null, show does nothing until initialize runs again.
            instance.splash = null;
        } else {
            CustomLog.debug(LOG_TAG, "Already dismissed.");
        }
    }
}
