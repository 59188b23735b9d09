/*
 * Looks up one conference by login in a background task and hands it to a listener. doInBackground
 * keeps the first listener passed in and sends {"login": login} as JSON to the multi-events
 * endpoint for this build's mother app id. On status 200 or 201 it parses the body into a
 * ConferenceObject. Any failure yields null, and onPostExecute passes the result, null included,
 * to the listener. setLogin must be called before the task starts, because the payload reads that
 * field.
 */
package us.elrotro.conferenceapp2.mother;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

import us.elrotro.conferenceapp2.Constant;
import us.elrotro.conferenceapp2.asynctask.AsyncTaskBase;
import us.elrotro.conferenceapp2.asynctask.AsyncTaskListener;
import us.elrotro.conferenceapp2.managers.JSONParser;
import us.elrotro.conferenceapp2.model.ServerResponseModel;
import us.elrotro.conferenceapp2.network.ServerManager;
import us.elrotro.conferenceappdemo.BuildConfig;

public class GetByLoginConferenceAsyncTask
        extends AsyncTaskBase<AsyncTaskListener, String, ConferenceObject> {

    public static final String TAG = GetByLoginConferenceAsyncTask.class.getCanonicalName();

    private AsyncTaskListener callback = null;

    private String login;

    public GetByLoginConferenceAsyncTask() {
        super(TAG);
    }

    public GetByLoginConferenceAsyncTask(boolean canHideDialogOnCancel) {
        super(TAG, canHideDialogOnCancel);
    }

    public GetByLoginConferenceAsyncTask(boolean canHideDialogOnCancel, boolean showDialog) {
        super(TAG, canHideDialogOnCancel, showDialog);
    }


    // PRE EXECUTE
    // Override this method to perform any action immediately before doInBackground function
    // Ex: initialize ui elements
    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }


    // DO IN BACKGROUND
    @Override
    protected ConferenceObject doInBackground(AsyncTaskListener... params) {
        ConferenceObject conference = null;

        // Get callback
        if (params != null) {
            // Only the first listener is kept; it is the one called in onPostExecute.
            callback = params[0];
        }

        String dataPayload = null;
        try {
            dataPayload = ServerManager.prepareJSONDataString(prepareJSONObject());
        } catch (JSONException e) {
            // If the payload cannot be built, the task ends with null and makes no network call.
            return conference;
        }

        ServerResponseModel response = ServerManager.getInstance()
                .postJSONToServer(Constant.MULTIEVENTS_GET + "/" + BuildConfig.MOTHER_APP_ID, dataPayload, true);

        // A null response or any other status leaves conference null. A body that fails to parse
        // is also reported as null.
        if (response != null && (response.getStatusCode() == 201
                || response.getStatusCode() == 200)) {

            try {
                conference = JSONParser.parseMoherConference(response.getBody());
            } catch (IOException e) {
            }
        }

        return conference;
    }


    // ON PROGRESS UPDATE
    @Override
    protected void onProgressUpdate(String... values) {
        super.onProgressUpdate(values);
    }


    // ON POST EXECUTE
    @Override
    protected void onPostExecute(ConferenceObject result) {
        super.onPostExecute(result);
        if (callback != null) {
            callback.onTaskFinished(result);
        }
    }


    /**
     * Builds the request body from the login field as it stands when the background work runs.
     */
    private JSONObject prepareJSONObject() throws JSONException {
        JSONObject object = new JSONObject();
        object.put("login", login);
        return object;
    }


    public String getLogin() {
        return login;
    }

    public void setLogin(String login) {
        this.login = login;
    }
}
