/*
 * Logs the user in on the server with a Facebook user id and email, sending them with the app id
 * as a JSON POST on a background thread. The caller sets profileId and email before execution.
 * doInBackground builds and serialises the body, posts it, and passes a 200 or 201 response body
 * to JSONParser.parseMainUserProfile. The listener given as the first execute argument receives
 * the Boolean in onPostExecute.
 */
package us.elrotro.conferenceapp2.module.login.facebook;

import org.json.JSONException;
import org.json.JSONObject;

import us.elrotro.conferenceapp2.Constant;
import us.elrotro.conferenceapp2.asynctask.AsyncTaskBase;
import us.elrotro.conferenceapp2.asynctask.AsyncTaskListener;
import us.elrotro.conferenceapp2.managers.JSONParser;
import us.elrotro.conferenceapp2.model.ServerResponseModel;
import us.elrotro.conferenceapp2.network.ServerManager;

public class FacebookLoginAsyncTask extends AsyncTaskBase<AsyncTaskListener, String, Boolean> {

    public static final String TAG = FacebookLoginAsyncTask.class.getName();
    private AsyncTaskListener callback = null;

    public FacebookLoginAsyncTask() {
        super(TAG);

    }

    public FacebookLoginAsyncTask(boolean isThreadPool) {
        super(TAG, isThreadPool);

    }

    public FacebookLoginAsyncTask(boolean isThreadPool, boolean isForThreadPool) {
        super(TAG, isThreadPool, isForThreadPool);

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

    /**
     * Both fields are read only by prepareJSONObject; email has no getter.
     */
    private String profileId;
    private String email;

    /**
     * If the task result is needed, you can pass an AsyncTaskListener.
     *
     * @see us.elrotro.conferenceapp2.asynctask.AsyncTaskBase#doInBackground(Object...)
     */
    @Override
    protected Boolean doInBackground(AsyncTaskListener... params) {

        // Get the results callback
        if (params != null && params.length > 0) {

            // Only the first listener is kept; with no arguments, the result is not reported.
            this.callback = params[0];

        }

        // If the task has been canceled
        if (isCancelled()) {

            // Cancellation is checked both before and after the body is built, so a task cancelled
            // by then sends no request.
            return false;

        }

        String requestBody = null;

        try {

            JSONObject json = prepareJSONObject();
            requestBody = ServerManager.prepareJSONDataString(json);

        } catch (JSONException e) {

            return null;

        }

        // If the task has been canceled
        if (isCancelled()) {

            return false;

        }
        ServerResponseModel responseObject = ServerManager.getInstance()
                .postJSONToServer(Constant.CONFIGURATION_AUTHORISATION + "/login/facebook",
                        requestBody, true);

        // Either 200 or 201 counts as success; any other status, or no response, ends with false.
        if (responseObject == null || (responseObject.getStatusCode() != 200
                && responseObject.getStatusCode() != 201)) {

            return false;

        }

        // Parse the response
        try {
            // The login counts as successful only if the returned profile parses; a JSONException
            // is printed and yields false.
            JSONParser.parseMainUserProfile(responseObject.getBody());

        } catch (JSONException e) {

            e.printStackTrace();
            return false;

        }


        // return successfully result
        return true;
    }

    @Override
    protected void onProgressUpdate(String... someValues) {
        super.onProgressUpdate(someValues);
    }

    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);

        // Callback. Notify the result
        if (callback != null) {

            callback.onTaskFinished(result);

        }

    }

    /**
     * Prepares the JSONObject sent as the request body.
     */
    private JSONObject prepareJSONObject() throws JSONException {
        JSONObject object = new JSONObject();
        // APP_ID is sent as its string form, not as a JSON number.
        object.put("app_id", String.valueOf(Constant.APP_ID));
        object.put("facebook_user_id", profileId);
        object.put("email", email);
        return object;
    }
}
