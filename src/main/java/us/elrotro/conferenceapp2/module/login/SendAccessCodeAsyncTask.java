/*
 * Submits an access code to the server and reports whether it was accepted. Call setCode before
 * execute. doInBackground then posts a body holding only the code and reads the boolean status
 * field from a 200 reply. onPostExecute passes that Boolean to the listener given to execute.
 */
package us.elrotro.conferenceapp2.module.login;

import java.net.HttpURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

import us.elrotro.conferenceapp2.Constant;
import us.elrotro.conferenceapp2.asynctask.AsyncTaskBase;
import us.elrotro.conferenceapp2.asynctask.AsyncTaskListener;
import us.elrotro.conferenceapp2.model.ServerResponseModel;
import us.elrotro.conferenceapp2.network.ServerManager;

public class SendAccessCodeAsyncTask extends AsyncTaskBase<AsyncTaskListener, String, Boolean> {

    public static final String TAG = SendAccessCodeAsyncTask.class.getName();
    private AsyncTaskListener mCallback;

    /**
     * If setCode is never called, this stays null and org.json drops the key, so the posted body
     * is {}.
     */
    private String mCode;

    public SendAccessCodeAsyncTask() {
        super(TAG);
    }

    public void setCode(String code) {
        mCode = code;
    }

    @Override
    protected Boolean doInBackground(AsyncTaskListener... params) {
        if (params != null) {
            mCallback = params[0];
        }

        if (isCancelled()) {
            return false;
        }

        String parametersJSON;
        try {
            // A payload build error returns null rather than false, so the listener can receive a
            // null Boolean.
            parametersJSON = preparePayload().toString();
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }

        if (isCancelled()) {
            return false;
        }

        ServerResponseModel response = ServerManager.getInstance().postJSONToServer(Constant.CONFIGURATION_ACCESS_CODE, parametersJSON, false);
        // Only HTTP 200 is accepted here, not 201. The answer is the body's status field read with
        // optBoolean, so a missing field counts as false, and a body that is not JSON also ends as
        // false.
        if (response != null && response.getStatusCode() == HttpURLConnection.HTTP_OK) {
            try {
                return new JSONObject(response.getBody()).optBoolean("status");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    @Override
    protected void onProgressUpdate(String... values) {
        super.onProgressUpdate(values);
    }

    @Override
    protected void onPostExecute(Boolean success) {
        super.onPostExecute(success);
        if (mCallback != null) {
            mCallback.onTaskFinished(success);
        }
    }

    private JSONObject preparePayload() throws JSONException {
        JSONObject payload;
        payload = new JSONObject();
        payload.put("code", mCode);
        return payload;
    }
}
