/*
 * Fetches a fresh OAuth request token in the background and hands only its token string to a
 * listener on the UI thread. The listener comes either from setCallback or from the first argument
 * given when the task runs. The activity set through setActivity is the context passed to
 * TwitterHelper, so it must be set before the task runs. A failure, a cancellation or a missing
 * token all reach the listener as null.
 */
package us.elrotro.conferenceapp2.module.login.twitter;

import android.app.Activity;

import twitter4j.TwitterException;
import twitter4j.auth.RequestToken;

import us.elrotro.conferenceapp2.asynctask.AsyncTaskBase;
import us.elrotro.conferenceapp2.asynctask.AsyncTaskListener;

public class GetTwitterTokenAsyncTask extends AsyncTaskBase<AsyncTaskListener, String, String> {

    public static final String TAG = GetTwitterTokenAsyncTask.class.getName();
    private AsyncTaskListener callback = null;
    private Activity activity;

    public GetTwitterTokenAsyncTask() {
        super(TAG);
    }

    public GetTwitterTokenAsyncTask(boolean isSilent) {
        super(TAG, isSilent);
    }

    public GetTwitterTokenAsyncTask(boolean isSilent, boolean canBeCancelled) {
        super(TAG, isSilent, canBeCancelled);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    public AsyncTaskListener getCallback() {
        return callback;
    }

    public void setCallback(AsyncTaskListener callback) {
        this.callback = callback;
    }

    public Activity getActivity() {
        return activity;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    @Override
    protected String doInBackground(AsyncTaskListener... params) {
        if (params != null && params.length > 0) {
            // A listener passed when the task runs replaces one set earlier through setCallback.
            callback = params[0];
        }

        // Checked before any network work, so a task cancelled before it started returns at once.
        if (isCancelled()) {
            return null;
        }

        try {
            if (!isCancelled()) {
                TwitterHelper helper = new TwitterHelper(activity);
                // true forces a new token from the server instead of reusing the stored one, and
                // TwitterHelper stores the new pair for the later access-token exchange.
                RequestToken token = helper.getRequestToken(true);
                if (token == null) {
                    return null;
                }

                return token.getToken();
            }

            return null;

        } catch (TwitterException ex) {
            return null;
        }
    }

    @Override
    protected void onProgressUpdate(String... progress) {
        super.onProgressUpdate(progress);
    }

    @Override
    protected void onPostExecute(final String result) {
        super.onPostExecute(result);
        // With no listener the result is dropped.
        if (callback != null) {
            callback.onTaskFinished(result);
        }
    }
}
