package us.elrotro.conferenceapp2.module.login;

import java.net.HttpURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

import us.elrotro.conferenceapp2.Constant;
import us.elrotro.conferenceapp2.asynctask.AsyncTaskBase;
import us.elrotro.conferenceapp2.asynctask.AsyncTaskListener;
import us.elrotro.conferenceapp2.model.ServerResponseModel;
import us.elrotro.conferenceapp2.network.ServerManager;

/**
 * Asyncronous task for Sending details for password reset to the server
 */
public class ForgotPasswordAsyncTask extends AsyncTaskBase<AsyncTaskListener, String, Boolean> {

    public final static String TAG = ForgotPasswordAsyncTask.class.getCanonicalName();

    /**
     * Listener that callback this to invoke method after the execution is over
     */
    private AsyncTaskListener callback = null;

    private String email;

    public ForgotPasswordAsyncTask() {
        super(TAG);
    }

    public ForgotPasswordAsyncTask(boolean waitOnLock) {
        super(TAG, waitOnLock);
    }

    public ForgotPasswordAsyncTask(boolean executeParallel, boolean waitOnLock) {
        super(TAG, executeParallel, waitOnLock);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    public String getEmail() {
        return email;
    }

    /**
     * Set the email of the account whose password is to be reset
     *
     * @param email email of the account
     */
    public void setEmail(String email) {
        this.email = email;
    }

    @Override
    protected Boolean doInBackground(AsyncTaskListener... params) {
        if (params != null) {
            // Only the first listener is kept; an empty array would throw here, so callers must
            // pass at least one listener.
            callback = params[0];
        }

        boolean result = false;
        ServerResponseModel serverResponseModel = null;

        // this task can be cancelled here
        // so check for that (most long running processess should have this checkpoint)
        if (!isCancelled()) {

            String jsonStringToBeSent;

            try {
                // create json string
                jsonStringToBeSent = prepareJSONObject().toString();
            } catch (JSONException e) {
                // Returning null rather than false means onPostExecute hands null to the callback,
                // so listeners must cope with a null result.
                return null;
            }

            // Checked again after building the body so a task cancelled meanwhile sends no
            // request.
            if (!isCancelled()) {
                // The final flag passed to postJSONToServer is always true for this request; the
                // body holds only the email.
                serverResponseModel = ServerManager.getInstance().postJSONToServer(Constant.CONFIGURATION_AUTHORISATION + "/reset_password", jsonStringToBeSent, true);
                // Both 200 and 201 count as success; any other status, or no response at all,
                // leaves the result false.
                if (serverResponseModel != null && (serverResponseModel.getStatusCode() == HttpURLConnection.HTTP_OK
                        || serverResponseModel.getStatusCode() == HttpURLConnection.HTTP_CREATED)) {
                    result = true;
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
        if (callback != null) {
            // Runs on the UI thread after doInBackground; when no listener was passed nothing is
            // notified.
            callback.onTaskFinished(result);
        }

    }

    /**
     * this method prepares the data to be sent to server for the password reset
     *
     * @return the request body holding the email
     * @throws JSONException if the JSON object cannot be built
     */
    private JSONObject prepareJSONObject() throws JSONException {
        JSONObject jsonObject = new JSONObject();

        // Called from doInBackground, so setEmail must be called before the task is executed.
        jsonObject.put("email", email);

        return jsonObject;
    }
}
