/*
 * Fetches one user's details for an event from the server in the background and reports success or
 * failure to a listener. The caller sets the user id and app id, then executes the task with the
 * listener. doInBackground builds the request path from both ids, loads it with basic
 * authentication and gives a 200 response body to JSONParser. onPostExecute passes the boolean to
 * the listener and then unregisters the task from the default EventBus.
 */
package us.elrotro.conferenceapp2.module.login;

import android.util.Log;

import de.greenrobot.event.EventBus;

import java.net.HttpURLConnection;
import java.util.Locale;

import org.json.JSONException;

import us.elrotro.conferenceapp2.Constant;
import us.elrotro.conferenceapp2.asynctask.AsyncTaskBase;
import us.elrotro.conferenceapp2.asynctask.AsyncTaskListener;
import us.elrotro.conferenceapp2.managers.JSONParser;
import us.elrotro.conferenceapp2.model.ServerResponseModel;
import us.elrotro.conferenceapp2.network.ServerManager;

/**
 * Get User Details from the server
 */
public class GetUserDetailsAsyncTask extends AsyncTaskBase<AsyncTaskListener, String, Boolean> {

    public final static String TAG = GetUserDetailsAsyncTask.class.getCanonicalName();

    /**
     * Request path segments, read by doInBackground as they stand; an app id never set goes out as
     * 0.
     */
    String mUserId;
    String mGroupName;
    int mAppId;
    /**
     * Listener that callback this to invoke method after the execution is over
     */
    private AsyncTaskListener mCallback = null;

    public GetUserDetailsAsyncTask() {
        super(TAG);
    }

    public String getGroupName() {
        return mGroupName;
    }

    public void setUserId(String userId) {
        mUserId = userId;
    }

    public void setAppId(int appId) {
        mAppId = appId;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected Boolean doInBackground(AsyncTaskListener... params) {
        // Only the first listener passed to execute is kept; it is the one told of the outcome.
        if (params != null) {
            mCallback = params[0];
        }

        boolean result = false;
        ServerResponseModel serverResponseModel;

        // this task can be cancelled here
        // so check for that (most long running processess should have this checkpoint)
        if (!isCancelled()) {

            // Joins the user-details base, user id and app id with slashes, e.g. user "42" and app
            // 7 give base/42/7; Locale.US keeps the %d digits ASCII on any device locale.
            String configuration = String.format(Locale.US, "%s/%s/%d", Constant.CONFIGURATION_USER_DETAILS_IN_EVENT, mUserId, mAppId);

            serverResponseModel = ServerManager.getInstance().loadPageWithBasicAuthentication(configuration, "");

            // Success needs no cancellation during the request, a non-null response with status
            // 200, and a body that parses without JSONException; any other status counts as
            // failure.
            if (!isCancelled() && serverResponseModel != null && serverResponseModel.getStatusCode() == HttpURLConnection.HTTP_OK) {
                try {
                    JSONParser.parseUserGroupInEvent(serverResponseModel.getBody());
                    result = true;

                } catch (JSONException e) {
                    Log.e(TAG, e.getMessage());
                }
            }
        }

        return result;
    }

    @Override
    protected void onProgressUpdate(String... values) {
        // use this to post progress to UI
        super.onProgressUpdate(values);
    }

    @Override
    protected void onPostExecute(Boolean result) {
        // return the value in your callback
        super.onPostExecute(result);
        if (mCallback != null) {
            mCallback.onTaskFinished(result);
        }

        // Unregistering comes after the listener call, so the listener is notified first.
        EventBus.getDefault().unregister(this);
    }

}
