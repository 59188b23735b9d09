/*
 * Drives the Twitter sign-in from an activity by making sure a request token is available and then
 * opening a TwitterDialog together with a cancelable progress dialog. A token already set through
 * setTwToken is used at once. Otherwise the task kept in the task field is joined if it is still
 * running, or a new one is created and started, and its callback stores the token and opens the
 * dialog. Each token serves one dialog only, because showDialog clears it afterwards.
 */
package us.elrotro.conferenceapp2.module.login.twitter;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;

import com.meetingapplication.play.R;

import de.greenrobot.event.EventBus;

import us.elrotro.conferenceapp2.asynctask.AsyncTaskListener;
import us.elrotro.conferenceapp2.module.login.SocialMediaDisconnectEvent;
import us.elrotro.conferenceapp2.module.login.SocialMediaUser;
import us.elrotro.conferenceapp2.utils.UIUtils;

public class TwitterLoginHelper {
    private Activity activity;
    private String twToken;
    private GetTwitterTokenAsyncTask task;

    public TwitterLoginHelper(Activity activity) {
        this.activity = activity;
    }

    public void login() {
        // An empty string counts as no token.
        if (twToken != null && !twToken.equals("")) {
            showDialog();
        } else if (task != null && task.isRunning()) {
            UIUtils.showProgressCancelableDialog(activity, activity.getString(R.string.auth_downloading_msg), new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    // Cancelling the progress dialog cancels only a task that is still running,
                    // then forgets it so the next login starts a new one.
                    if (task != null && task.getStatus() == AsyncTask.Status.RUNNING) {
                        task.cancelTask();
                        task = null;
                    }
                }
            });
            task.setCallback(new AsyncTaskListener() {
                @Override
                public void onTaskFinished(Object result) {
                    UIUtils.closeProgressDialog();
                    // A null result still opens the dialog, and the dialog then fetches a token
                    // itself.
                    twToken = (String) result;
                    showDialog();
                }
            });
        } else {
            UIUtils.showProgressCancelableDialog(activity, activity.getString(R.string.auth_downloading_msg), new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    if (task != null && task.getStatus() == AsyncTask.Status.RUNNING) {
                        task.cancelTask();
                        task = null;
                    }
                }
            });
            // The callback is set before executeTask runs without a listener argument, so the
            // callback from setCallback is the one that receives the result.
            task = new GetTwitterTokenAsyncTask();
            task.setActivity(activity);
            task.setCallback(new AsyncTaskListener() {
                @Override
                public void onTaskFinished(Object result) {
                    UIUtils.closeProgressDialog();
                    twToken = (String) result;
                    showDialog();
                }
            });
            task.executeTask();
        }
    }

    /**
     * Posts a disconnect event carrying an empty Twitter user.
     */
    public void logout() {
        SocialMediaUser socialMediaUser = new SocialMediaUser("", "", "", "", "", "", "", "", 2, 0, "", false);
        SocialMediaDisconnectEvent socialMediaDisconnectEvent = new SocialMediaDisconnectEvent(socialMediaUser);
        // Posted as a sticky event, so a subscriber that registers later still receives the latest
        // disconnect.
        EventBus.getDefault().postSticky(socialMediaDisconnectEvent);
    }


    private void showDialog() {
        // When the activity is gone or finishing, no dialog opens, but the token is still cleared.
        if (activity != null && !activity.isFinishing()) {
            ProgressDialog mProgressDialog = new ProgressDialog(activity);
            mProgressDialog.setMessage(activity.getString(R.string.auth_loading_page));
            mProgressDialog.setCancelable(true);
            final TwitterDialog t = new TwitterDialog(activity, mProgressDialog, twToken);
            // Cancelling the progress dialog also closes the sign-in dialog.
            mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    t.dismiss();
                }
            });
            // The sign-in dialog is shown first, so the progress dialog shown after it appears
            // above it.
            t.show();
            if (!activity.isFinishing()) {
                mProgressDialog.show();
            }
        }
        // Cleared so the next login uses a new request token instead of the one just used.
        twToken = null;
    }

    public String getTwToken() {
        return twToken;
    }

    public void setTwToken(String twToken) {
        this.twToken = twToken;
    }

    public GetTwitterTokenAsyncTask getTask() {
        return task;
    }

    public void setTask(GetTwitterTokenAsyncTask task) {
        this.task = task;
    }
}
