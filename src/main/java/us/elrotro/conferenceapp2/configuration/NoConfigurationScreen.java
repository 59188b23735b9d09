/*
 * Shows a full-screen dialog saying no configuration is available, with a text the user taps to
 * retry. With network, a tap swaps the text for a progress wheel. It then posts RetryDownloadEvent
 * when the host is MotherActivity, or notifies NoConfigurationObserver otherwise. Progress arrives
 * as EventBus events, which the screen receives from construction until dismiss unregisters it.
 * initialize replaces a static instance that the instance methods work through, so it must run
 * before getInstance, show or dismiss.
 */
package us.elrotro.conferenceapp2.configuration;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import com.meetingapplication.play.R;

import de.greenrobot.event.EventBus;

import us.elrotro.conferenceapp2.MainFragmentActivity;
import us.elrotro.conferenceapp2.customviews.CustomProgressWheel;
import us.elrotro.conferenceapp2.managers.JSONParser;
import us.elrotro.conferenceapp2.module.menu.MenuFragment;
import us.elrotro.conferenceapp2.mother.MotherActivity;
import us.elrotro.conferenceapp2.mother.RetryDownloadEvent;
import us.elrotro.conferenceapp2.network.NetworkUtils;
import us.elrotro.conferenceapp2.utils.CustomLog;
import us.elrotro.conferenceappdemo.BuildConfig;

public class NoConfigurationScreen {
    private static final String LOG_TAG = "us.elrotro.conferenceapp2.configuration.NoConfigurationScreen";
    private static NoConfigurationScreen instance;

    private CustomProgressWheel progress;
    private Dialog noConfScreen;
    private TextView noConfTv;
    private View progressView;

    public NoConfigurationScreen(final Context context) {
        EventBus.getDefault().register(this);

        noConfScreen = new Dialog(context, android.R.style.Theme_Holo_Light_NoActionBar);
        noConfScreen.setContentView(R.layout.no_configuration_layout);
        noConfScreen.setCancelable(true);
        // Cancelling leaves the conference, either back to the main app or by closing the
        // activity; over the mother's own list it closes the list.
        noConfScreen.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (context instanceof MotherActivity) {
                    ((MotherActivity) context).finish();
                } else if (BuildConfig.IS_MOTHER) {
                    MenuFragment.returnToMother(MainFragmentActivity.getActivity());
                } else {
                    MainFragmentActivity.getActivity().finish();
                }
            }
        });

        progress = (CustomProgressWheel) noConfScreen.findViewById(R.id.progress);
        noConfTv = (TextView) noConfScreen.findViewById(R.id.no_conf_text);
        progressView = noConfScreen.findViewById(R.id.progress_view);

        progress.setProgress(0);
        progress.setText(String.valueOf(0));

        noConfTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without network the tap does nothing and the retry text stays visible.
                if (NetworkUtils.isNetworkAvailable()) {
                    noConfTv.setVisibility(View.GONE);
                    progress.setProgress(0);
                    progress.spin();
                    // Resets the parser's item counter so the retry's processing progress counts
                    // from zero.
                    JSONParser.setItemCounter(0);
                    progress.setText(String.valueOf(0));
                    progressView.setVisibility(View.VISIBLE);
                    if (context instanceof MotherActivity) {
                        EventBus.getDefault().post(new RetryDownloadEvent());
                    } else {
                        NoConfigurationObserver.notifyApplication();
                    }
                }
            }
        });
    }

    /**
     * Maps processed items onto the wheel's 0 to 360 range and the text's 0 to 100 percent. Below
     * 360 items for the wheel, or 100 for the text, the value is truncated. At or above those
     * totals it is rounded up, so the first item already moves the display. For example, 1 of 400
     * gives 0.9, rounded up to 1, where truncating would give 0. With 7 of 50 the text shows 14.
     * Values above the maximum are clamped.
     */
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
     * The download value goes to the text unchanged and to the wheel multiplied by 3.6, so 50
     * fills 180 of the wheel's 360. The spinning state is left as it is.
     */
    public void onEvent(UpdateDownloadingProgressEvent event) {
        if (progress != null) {
            progress.setProgress((int) (3.6f * event.getProgress()));
            progress.setText(String.valueOf(event.getProgress()));
        }
    }

    public static void initialize(Context context) {
        instance = new NoConfigurationScreen(context);
        CustomLog.debug(LOG_TAG, "Initialized.");
    }

    /**
     * Undoes what a retry tap shows: hides the progress view and shows the retry text again.
     */
    public void reset() {
        instance.progressView.setVisibility(View.GONE);
        instance.noConfTv.setVisibility(View.VISIBLE);
    }

    public static NoConfigurationScreen getInstance() {
        return instance;
    }

    public boolean isShowing() {
        return noConfScreen != null && instance.noConfScreen.isShowing();
    }

    public void show() {
        // The dialog is null after dismiss, so a dismissed screen can't be shown again until
        // initialize builds a new one.
        if (instance.noConfScreen == null) {
            CustomLog.debug(LOG_TAG, "NoConfigurationScreen.getInstance().noConfigurationScreen is null. You must initialize NoConfigurationScreen.");
            return;
        }

        if (!isShowing()) {
            CustomLog.debug(LOG_TAG, "Showing.");
            instance.noConfScreen.show();
        } else {
            CustomLog.debug(LOG_TAG, "Already shown.");
        }
    }

    public void dismiss() {
        // Unregisters from EventBus before the null check, so progress events stop even when the
        // dialog is already gone.
        EventBus.getDefault().unregister(this);
        if (instance.noConfScreen == null) {
            CustomLog.debug(LOG_TAG, "NoConfigurationScreen.getInstance().noConfigurationScreen is null. You must initialize NoConfigurationScreen.");
            return;
        }

        if (isShowing()) {
            CustomLog.debug(LOG_TAG, "Dismissing.");
            instance.noConfScreen.dismiss();
            // Once the dialog is cleared, show and isShowing treat the screen as having no dialog.
            instance.noConfScreen = null;
        } else {
            CustomLog.debug(LOG_TAG, "Already dismissed.");
        }
    }
}
