/*
 * Asks the server to unblock one user with an authenticated PUT to the global unblock path for
 * userId. Only after a 200 or 201 reply does it clear the blocked flag on the local UserModel and
 * save it. setUserId must be called before the task runs. The listener passed as the first execute
 * argument receives the Boolean outcome in onPostExecute.
 */
package us.elrotro.conferenceapp2.module.networking;

import us.elrotro.conferenceapp2.Constant;
import us.elrotro.conferenceapp2.asynctask.AsyncTaskBase;
import us.elrotro.conferenceapp2.asynctask.AsyncTaskListener;
import us.elrotro.conferenceapp2.model.ServerResponseModel;
import us.elrotro.conferenceapp2.network.ServerManager;

public class UnblockUserAsyncTask extends AsyncTaskBase<AsyncTaskListener, String, Boolean> {
    public static final String TAG = UnblockUserAsyncTask.class.getName();

    private String userId;

    /**
     * Set in doInBackground from the first argument and read in onPostExecute. It stays null when
     * the task was started without arguments.
     */
    private AsyncTaskListener callback = null;

    public UnblockUserAsyncTask() {
        super(TAG);
    }

    public UnblockUserAsyncTask(boolean allowConcurrent) {
        super(TAG, allowConcurrent);
    }

    public UnblockUserAsyncTask(boolean allowConcurrent, boolean allowMultipleExecutions) {
        super(TAG, allowConcurrent, allowMultipleExecutions);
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
        Boolean result = false;

        if (params != null && params.length > 0) {
            this.callback = params[0];
        }

        // A task cancelled before this point sends no request and reports false.
        if (!this.isCancelled()) {

            ServerResponseModel response = ServerManager.getInstance().putToPageWithBasicAuthentication(Constant.CONFIGURATION_USERS + "/global/unblock/" + this.userId, null);

            if (response != null) {
                // Only statuses 200 and 201 count as success; a null response or any other status
                // leaves the result false and the local user unchanged.
                if (response.getStatusCode() == 200 || response.getStatusCode() == 201) {
                    result = true;

                    // The local record changes only after the server has confirmed the unblock, so
                    // a failed request never clears the blocked flag on this device.
                    UserModel user = UserModel.get(userId);
                    user.setBlocked(false);
                    user.save();
                }

            }

        }

        return result;

    }

    @Override
    protected void onProgressUpdate(String... progress) {
        super.onProgressUpdate(progress);
    }

    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);

        // The listener receives the same false for a cancelled task, a missing response and a
        // rejected status, so it cannot tell these cases apart.
        if (this.callback != null) {
            this.callback.onTaskFinished(result);
        }
    }
}
