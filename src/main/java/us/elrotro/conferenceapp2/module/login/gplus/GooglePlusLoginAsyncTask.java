/*
 * Runs one sign-in request off the UI thread, and setProfileId and setEmail should be called
 * before the task executes. doInBackground takes the listener from its first argument, builds the
 * JSON body and posts it. On a 200 or 201 answer it parses the body into the stored main user
 * profile. onPostExecute then hands the Boolean outcome to that listener, and cancellation is
 * checked both before building the body and before posting.
 */
package us.elrotro.conferenceapp2.module.login.gplus;

import org.json.JSONException;
import org.json.JSONObject;

import us.elrotro.conferenceapp2.Constant;
import us.elrotro.conferenceapp2.asynctask.AsyncTaskBase;
import us.elrotro.conferenceapp2.asynctask.AsyncTaskListener;
import us.elrotro.conferenceapp2.managers.JSONParser;
import us.elrotro.conferenceapp2.model.ServerResponseModel;
import us.elrotro.conferenceapp2.network.ServerManager;

/**
 * Signs in a user known by Google+ id: POST AUTHORISATION/login/google {"data":{app_id, google_plus_user_id, email}}, then stores
 * the profile that the server answers. The result is true on success.
 */
public class GooglePlusLoginAsyncTask extends AsyncTaskBase<AsyncTaskListener, String, Boolean> {

    public static final String TAG = GooglePlusLoginAsyncTask.class.getName();
    /**
     * Comes from the first execute argument; with no argument, the outcome is reported to nobody.
     */
    private AsyncTaskListener callback = null;
    private String profileId;
    /**
     * Stays null unless setEmail is called, and JSONObject.put with a null value removes the key,
     * so the body then has no email field at all; a null profileId behaves the same way.
     */
    private String email = null;

    public GooglePlusLoginAsyncTask() {
        super(TAG);
    }

    public void setProfileId(String profileId) {
        this.profileId = profileId;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    @Override
    protected Boolean doInBackground(AsyncTaskListener... params) {
        // The listener is kept in a field because delivery happens later in onPostExecute, on the
        // UI thread, not here.
        if (params != null && params.length > 0) {
            callback = params[0];
        }

        // A task cancelled before it starts work returns false without building a request.
        if (isCancelled()) {
            return false;
        }

        String jsonData;
        try {
            JSONObject object = prepareJSONObject();
            jsonData = ServerManager.prepareJSONDataString(object);
        } catch (JSONException ex) {
            // A JSON error while building the body ends the task with false, and no request is
            // sent.
            return false;
        }

        // Checked again just before the request, so a cancel that arrives while the body is being
        // built still avoids the network call.
        if (!isCancelled()) {
            ServerResponseModel ret = ServerManager.getInstance().postJSONToServer(Constant.CONFIGURATION_AUTHORISATION + "/login/google", jsonData, true);
            // Both 200 and 201 count as success; a null response or any other status falls through
            // to false.
            if (ret != null && (ret.getStatusCode() == 200 || ret.getStatusCode() == 201)) {
                try {
                    // The profile is parsed and stored before true is returned, so the listener
                    // can read it as soon as onTaskFinished runs.
                    JSONParser.parseMainUserProfile(ret.getBody());
                    return true;
                } catch (JSONException ex) {
                    // A body that fails to parse is logged and reported as false, even though the
                    // server answered 200 or 201.
                    ex.printStackTrace();
                }
            }
        }
        return false;
    }

    @Override
    protected void onPostExecute(final Boolean result) {
        super.onPostExecute(result);
        if (callback != null) {
            // result is the Boolean from doInBackground, and the listener receives it as a plain
            // Object.
            callback.onTaskFinished(result);
        }
    }

    private JSONObject prepareJSONObject() throws JSONException {
        JSONObject jsonObject = new JSONObject();
        // app_id is sent as a string, not as a JSON number.
        jsonObject.put("app_id", String.valueOf(Constant.APP_ID));
        jsonObject.put("google_plus_user_id", profileId);
        jsonObject.put("email", email);
        return jsonObject;
    }
}
