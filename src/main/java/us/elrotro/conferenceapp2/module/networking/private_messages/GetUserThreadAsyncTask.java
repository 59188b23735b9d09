/*
 * Fetches one page of the direct-message conversation with a single user and hands it to a
 * listener. The caller sets componentId, userId, timestamp and loadMore before starting the task.
 * doInBackground builds the request path from them, loads it with basic authentication through
 * ServerManager, and parses a 200 body with JSONParser.parseDirectMessages. onPostExecute passes
 * the parsed list to the listener captured in doInBackground. The listener gets null instead if
 * the task was cancelled, got no response, got a non-200 status or got JSON that failed to parse.
 */
package us.elrotro.conferenceapp2.module.networking.private_messages;

import java.util.List;

import org.json.JSONException;

import us.elrotro.conferenceapp2.Constant;
import us.elrotro.conferenceapp2.asynctask.AsyncTaskBase;
import us.elrotro.conferenceapp2.asynctask.AsyncTaskListener;
import us.elrotro.conferenceapp2.managers.JSONParser;
import us.elrotro.conferenceapp2.model.ServerResponseModel;
import us.elrotro.conferenceapp2.module.networking.MessageModel;
import us.elrotro.conferenceapp2.network.ServerManager;

public class GetUserThreadAsyncTask extends AsyncTaskBase<AsyncTaskListener, String, List<MessageModel>> {

    public static final String TAG = GetUserThreadAsyncTask.class.getSimpleName();
    private AsyncTaskListener callback = null;
    private String componentId;
    private String userId;
    /**
     * Boundary for the requested page. If it is never set it stays 0, so the request path contains
     * "/0/".
     */
    private long timestamp;
    /**
     * Picks the last path segment: true requests "older", false requests "later", both relative to
     * timestamp.
     */
    private boolean loadMore = false;

    public GetUserThreadAsyncTask() {
        super(TAG);
    }

    public GetUserThreadAsyncTask(boolean suppressErrorReporting) {
        super(TAG, suppressErrorReporting);
    }

    public GetUserThreadAsyncTask(boolean longOperation, boolean suppressErrorReporting) {
        super(TAG, longOperation, suppressErrorReporting);
    }

    public String getComponentId() {
        return componentId;
    }

    public boolean isLoadMore() {
        return loadMore;
    }

    public void setLoadMore(boolean loadMore) {
        this.loadMore = loadMore;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setComponentId(String componentId) {
        this.componentId = componentId;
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
    protected List<MessageModel> doInBackground(AsyncTaskListener... params) {
        if (params != null) {
            // Only the first listener argument is kept, and onPostExecute reports to it.
            callback = params[0];
        }

        if (isCancelled())
            return null;

        // Example: componentId "12", userId "7", timestamp 1500 and loadMore true give
        // CONFIGURATION_NETWORKING + "/12/messages/direct/7/1500/older".
        ServerResponseModel responseModel = ServerManager.getInstance().loadPageWithBasicAuthentication(Constant.CONFIGURATION_NETWORKING + "/" + componentId + "/messages/direct/" + userId + "/" + timestamp + "/" + ( loadMore ? "older" : "later" ), null);

        if (isCancelled() || responseModel == null)
            return null;

        if (responseModel != null && responseModel.getStatusCode() == 200) {
            List list;
            try {
                // Passes true as the second argument, where the inbox threads task passes false.
                list = JSONParser.parseDirectMessages(responseModel.getBody(), true);
            } catch (JSONException e) {
                list = null;
            }
            return list;
        }

        return null;

    }

    @Override
    protected void onProgressUpdate(String... values) {
        super.onProgressUpdate(values);
    }

    @Override
    protected void onPostExecute(List<MessageModel> list) {
        super.onPostExecute(list);

        if (callback != null)
            callback.onTaskFinished(list);
    }

}
