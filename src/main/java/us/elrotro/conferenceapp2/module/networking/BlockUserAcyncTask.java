/*
 * Posts a request to block one user on the server in the background, marks the local UserModel
 * blocked once the server accepts, and reports true or false to a listener. setUserId must be
 * called before execution, and the listener is the first execute argument.
 */
package us.elrotro.conferenceapp2.module.networking;

import us.elrotro.conferenceapp2.Constant;
import us.elrotro.conferenceapp2.asynctask.AsyncTaskBase;
import us.elrotro.conferenceapp2.asynctask.AsyncTaskListener;
import us.elrotro.conferenceapp2.model.ServerResponseModel;
import us.elrotro.conferenceapp2.network.ServerManager;

public class BlockUserAcyncTask extends AsyncTaskBase<AsyncTaskListener, String, Boolean> {

    public static final String TAG = BlockUserAcyncTask.class.getName();

    /**
     * Set in doInBackground and read in onPostExecute; stays null when no listener is passed.
     */
    private AsyncTaskListener callback = null;

    private String userId;

    public BlockUserAcyncTask() {
        super(TAG);
    }

    public BlockUserAcyncTask(boolean isNetworkRequired) {
        super(TAG, isNetworkRequired);
    }

    public BlockUserAcyncTask(boolean isNetworkRequired, boolean isParallelShouldBlockCallingTask) {
        super(TAG, isNetworkRequired, isParallelShouldBlockCallingTask);
    }


    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected Boolean doInBackground(AsyncTaskListener... params) {
        // A non-null but empty params array throws ArrayIndexOutOfBoundsException here, so pass at
        // least one element, which may itself be null.
        if (params != null) {
            callback = params[0];
        }

        if (!isCancelled()) {
            // A null userId becomes the path segment "null"; the request is sent with no body.
            ServerResponseModel response = ServerManager.getInstance().postToPageWithBasicAuthentication(Constant.CONFIGURATION_USERS + "/global/block/" + userId, null);

            // Only 200 or 201 count as success; a null response or any other status leaves local
            // data untouched and yields false.
            if (response != null && (response.getStatusCode() == 200 || response.getStatusCode() == 201)) {

                UserModel userModel = UserModel.get(userId);
                userModel.setBlocked(true);
                userModel.save();

                return true;
            }
        }

        // Also the result when the task was cancelled before the request was sent.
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
            callback.onTaskFinished(result);
        }
    }
}
