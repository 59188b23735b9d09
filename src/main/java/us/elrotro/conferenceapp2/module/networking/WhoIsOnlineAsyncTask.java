/*
 * Background task that posts the app id and the current user's id as JSON to the users
 * "/global/online" endpoint and passes the response body to JSONParser.parseOnlineUsers. The
 * result is true only when the status is 200 or 201 and the body parses without a JSONException; a
 * cancellation, a JSON error, a null response or any other status gives false. The listener passed
 * as the first execute parameter is stored in doInBackground and called with that result in
 * onPostExecute.
 */
package us.elrotro.conferenceapp2.module.networking;

import org.json.JSONException;
import org.json.JSONObject;

import java.net.HttpURLConnection;

import us.elrotro.conferenceapp2.Constant;
import us.elrotro.conferenceapp2.asynctask.AsyncTaskBase;
import us.elrotro.conferenceapp2.asynctask.AsyncTaskListener;
import us.elrotro.conferenceapp2.managers.JSONParser;
import us.elrotro.conferenceapp2.model.MainUserModel;
import us.elrotro.conferenceapp2.model.ServerResponseModel;
import us.elrotro.conferenceapp2.network.ServerManager;

public class WhoIsOnlineAsyncTask extends AsyncTaskBase<AsyncTaskListener, String, Boolean> {
    public static final String TAG = WhoIsOnlineAsyncTask.class.getName();

    /**
     * Set from the first execute parameter in doInBackground and read in onPostExecute.
     */
    private AsyncTaskListener callback = null;

    public WhoIsOnlineAsyncTask() {
        super(TAG);
    }

    public WhoIsOnlineAsyncTask(boolean canUseAsyncExecutor) {
        super(TAG, canUseAsyncExecutor);
    }

    public WhoIsOnlineAsyncTask(boolean canUseAsyncExecutor, boolean canCancel) {
        super(TAG, canUseAsyncExecutor, canCancel);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected Boolean doInBackground(AsyncTaskListener... params) {
        // Only the first listener is kept; any further ones are ignored.
        if(params!=null && params.length > 0){
            this.callback = params[0];
        }
        // Cancellation is checked before building the payload and again before the network call.
        if (!isCancelled()) {
            String JSONString;
            try {
                JSONString = ServerManager.prepareJSONDataString(prepareJSONObject());
            } catch (JSONException e) {
                return false;
            }
            if (!isCancelled()) {
                ServerResponseModel serverResponseModel;
                serverResponseModel = ServerManager.getInstance().postJSONToServer(Constant.CONFIGURATION_USERS + "/global/online", JSONString, true);
                // A null response is treated the same as a failed request and returns false.
                if(serverResponseModel!=null) {
                    // Only 200 OK and 201 Created count as success.
                    if (serverResponseModel.getStatusCode() == HttpURLConnection.HTTP_OK || serverResponseModel.getStatusCode() == HttpURLConnection.HTTP_CREATED) {
                        try {
                            JSONParser.parseOnlineUsers(serverResponseModel.getBody());
                        } catch (JSONException e) {
                            return false;
                        }
                        return true;
                    }
                }
            }
        }
        return false;
    }

    @Override
    protected void onProgressUpdate(String... values) {
        super.onProgressUpdate(values);
    }

    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);
        if (callback != null) {
            // The listener is called for false results as well, so callers must check the Boolean.
            callback.onTaskFinished(result);
        }
    }


    private JSONObject prepareJSONObject() throws JSONException {
        // Produces an object with the two fields "app_id" and "user_id".
        JSONObject mainObject = new JSONObject();
        mainObject.put("app_id", Constant.APP_ID);
        mainObject.put("user_id", MainUserModel.getInstance().getId());

        return mainObject;
    }
}
