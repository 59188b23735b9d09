/*
 * Subscribes the current user to this app on the server and reports success as a Boolean.
 * doInBackground builds the app and user ids and formats them with
 * ServerManager.prepareJSONDataString. It then posts them to the users base plus
 * /global/subscribe. onPostExecute passes the outcome to the listener given to execute.
 */
package us.elrotro.conferenceapp2.module.login;

import org.json.JSONException;
import org.json.JSONObject;

import us.elrotro.conferenceapp2.Constant;
import us.elrotro.conferenceapp2.asynctask.AsyncTaskBase;
import us.elrotro.conferenceapp2.asynctask.AsyncTaskListener;
import us.elrotro.conferenceapp2.model.MainUserModel;
import us.elrotro.conferenceapp2.model.ServerResponseModel;
import us.elrotro.conferenceapp2.network.ServerManager;

public class SubscribeUserToAppAsyncTask extends AsyncTaskBase<AsyncTaskListener, String, Boolean> {

    public static final String TAG = SubscribeUserToAppAsyncTask.class.getName();
    private AsyncTaskListener callback;

    public SubscribeUserToAppAsyncTask() {
        super(TAG);
        callback = null;
    }

    public SubscribeUserToAppAsyncTask(boolean multiThreadRequest) {
        super(TAG, multiThreadRequest);
        callback = null;
    }

    public SubscribeUserToAppAsyncTask(boolean multiThreadRequest, boolean cancelable) {
        super(TAG, multiThreadRequest, cancelable);
        callback = null;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected Boolean doInBackground(AsyncTaskListener... params) {
        if (params != null) {
            callback = params[0];
        }

        // Cancellation is checked before and after building the payload but not after the post, so
        // a finished request's result is always reported.
        if (isCancelled()) {
            return false;
        }

        String parametersJSON;
        try {
            // A JSONException from either building or formatting the payload returns false without
            // contacting the server.
            JSONObject parametersJSONObject = prepareJSONObject();
            parametersJSON = ServerManager.prepareJSONDataString(parametersJSONObject);
        } catch (JSONException e) {
            return false;
        }

        if (isCancelled()) {
            return false;
        }

        ServerResponseModel response = ServerManager.getInstance().postJSONToServer(Constant.CONFIGURATION_USERS + "/global/subscribe", parametersJSON, true);

        // Any 200 or 201 is success whatever the body says. A null response, or another code such
        // as 500, gives false.
        if (response == null || (response.getStatusCode() != 200 && response.getStatusCode() != 201)) {
            return false;
        }

        return true;
    }

    @Override
    protected void onProgressUpdate(String... values) {
        super.onProgressUpdate(values);
    }

    @Override
    protected void onPostExecute(Boolean success) {
        super.onPostExecute(success);
        if (callback != null) {
            callback.onTaskFinished(success);
        }
    }

    private JSONObject prepareJSONObject() throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("app_id", Constant.APP_ID);
        // user_id is whatever id the MainUserModel singleton holds at the moment the background
        // work runs.
        jsonObject.put("user_id", MainUserModel.getInstance().getId());
        return jsonObject;
    }
}
