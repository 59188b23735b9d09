/*
 * Uploads an image file for a user to the users photo endpoint on a background thread and reports
 * success as a Boolean. fileUrl and userId must be set before execution. A 200 or 201 response is
 * parsed by JSONParser.parsePhotoUpload. onPostExecute posts a sticky ProfileChangedEvent and then
 * calls the listener passed as the first execute argument.
 */
package us.elrotro.conferenceapp2.module.login;

import de.greenrobot.event.EventBus;

import org.json.JSONException;

import us.elrotro.conferenceapp2.Constant;
import us.elrotro.conferenceapp2.asynctask.AsyncTaskBase;
import us.elrotro.conferenceapp2.asynctask.AsyncTaskListener;
import us.elrotro.conferenceapp2.managers.JSONParser;
import us.elrotro.conferenceapp2.model.ServerResponseModel;
import us.elrotro.conferenceapp2.network.ServerManager;

public class UploadPhotoAsyncTask extends AsyncTaskBase<AsyncTaskListener, String, Boolean> {
    public static final String TAG = UploadPhotoAsyncTask.class.getName();

    private AsyncTaskListener callback = null;

    /**
     * Passed together with userId to postImageToServer, and read only when doInBackground runs.
     */
    String fileUrl;

    public String getFileUrl() {
        return fileUrl;
    }

    public void setFileUrl(String fileUrl) {
        this.fileUrl = fileUrl;
    }

    String userId;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public UploadPhotoAsyncTask() {
        super(TAG);

    }

    public UploadPhotoAsyncTask(boolean isThreadPool) {
        super(TAG, isThreadPool);

    }

    public UploadPhotoAsyncTask(boolean isThreadPool, boolean isForThreadPool) {
        super(TAG, isThreadPool, isForThreadPool);

    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    /**
     * If the task result is needed, you can pass an AsyncTaskListener.
     *
     * @see us.elrotro.conferenceapp2.asynctask.AsyncTaskBase#doInBackground(Object...)
     */
    @Override
    protected Boolean doInBackground(AsyncTaskListener... params) {

        // Get the results callback
        if (params != null && params.length > 0) {
            // Only the first listener is kept; with no arguments, callback stays null and the
            // result is not reported.
            this.callback = params[0];
        }

        ServerResponseModel responseObject = ServerManager.getInstance()
                .postImageToServer(Constant.CONFIGURATION_GLOBAL_USERS + "/photo", userId, fileUrl);

        // Only 200 and 201 count as success; a null response or any other status returns false
        // before parsing.
        if (responseObject == null || (responseObject.getStatusCode() != 201
                && responseObject.getStatusCode() != 200)) {

            return false;

        }

        // Parse the response
        try {

            // A parse failure returns false even though the server accepted the upload with a
            // success status.
            JSONParser.parsePhotoUpload(responseObject.getBody());

        } catch (JSONException e) {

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
        // The sticky ProfileChangedEvent is posted for every result, false included. EventBus
        // keeps it, so subscribers that register for sticky events later still receive the latest
        // one.
        super.onPostExecute(result);
        // Notify that the profile has changed so it is refreshed automatically
        EventBus.getDefault().postSticky(new ProfileChangedEvent());
        // Callback. Notify the result
        if (callback != null) {

            callback.onTaskFinished(result);

        }

    }
}
