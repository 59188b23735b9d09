/*
 * Logs the user in to the app's server with a Twitter user id and an optional email, in the
 * background. The caller sets profileId and email before running. doInBackground builds a JSON
 * body and posts it to the Twitter login endpoint, and on success JSONParser handles the returned
 * main user profile. The listener, taken from the first argument given when the task runs,
 * receives true on success and false on cancellation or on a server or parsing failure. It
 * receives null when the request body cannot be built.
 */
package us.elrotro.conferenceapp2.module.login.twitter;

import org.json.JSONException;
import org.json.JSONObject;

import us.elrotro.conferenceapp2.Constant;
import us.elrotro.conferenceapp2.asynctask.AsyncTaskBase;
import us.elrotro.conferenceapp2.asynctask.AsyncTaskListener;
import us.elrotro.conferenceapp2.managers.JSONParser;
import us.elrotro.conferenceapp2.model.ServerResponseModel;
import us.elrotro.conferenceapp2.network.ServerManager;

public class TwitterLoginAsyncTask extends AsyncTaskBase<AsyncTaskListener, String, Boolean> {

    public static final String TAG = TwitterLoginAsyncTask.class.getName();
    private AsyncTaskListener callback = null;
    private String profileId;
    private String email = null;

    public TwitterLoginAsyncTask() {
        super(TAG);
    }

    public TwitterLoginAsyncTask(boolean isSilent) {
        super(TAG, isSilent);
    }

    public TwitterLoginAsyncTask(boolean isSilent, boolean canBeCancelled) {
        super(TAG, isSilent, canBeCancelled);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    public String getProfileId() {
        return profileId;
    }

    public void setProfileId(String profileId) {
        this.profileId = profileId;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    @Override
    protected Boolean doInBackground(AsyncTaskListener... params) {
        if (params != null && params.length > 0) {
            callback = params[0];
        }

        // Cancellation is checked before the body is built and again before the post, so a task
        // cancelled in between makes no network call.
        if (isCancelled()) {
            return false;
        }

        String jsonData;
        try {
            JSONObject object = prepareJSONObject();
            jsonData = ServerManager.prepareJSONDataString(object);
        } catch (JSONException ex) {
            // Here null, not false, reaches the listener, so the listener must handle a null
            // Boolean.
            return null;
        }

        if (!isCancelled()) {
            ServerResponseModel ret = ServerManager.getInstance().postJSONToServer(Constant.CONFIGURATION_AUTHORISATION + "/login/twitter", jsonData, true);
            // Both 200 and 201 count as success. Any other status, or no response at all, gives
            // false.
            if (ret != null && (ret.getStatusCode() == 200 || ret.getStatusCode() == 201)) {
                try {
                    // Returns true only if the body parses as a main user profile, and a parse
                    // failure falls through to false.
                    JSONParser.parseMainUserProfile(ret.getBody());
                    return true;
                } catch (JSONException ex) {
                    ex.printStackTrace();
                }
            }

            return false;

        } else {
            return false;
        }
    }

    @Override
    protected void onProgressUpdate(String... progress) {
        super.onProgressUpdate(progress);
    }

    @Override
    protected void onPostExecute(final Boolean result) {
        super.onPostExecute(result);
        if (callback != null) {
            callback.onTaskFinished(result);
        }
    }

    private JSONObject prepareJSONObject() throws JSONException {
        JSONObject jsonObject = new JSONObject();
        // The app id is sent as a string, not a number.
        jsonObject.put("app_id", String.valueOf(Constant.APP_ID));
        jsonObject.put("twitter_user_id", profileId);
        // With org.json, putting a null value removes the key, so an email that was never set is
        // left out of the body.
        jsonObject.put("email", email);
        return jsonObject;
    }
}
