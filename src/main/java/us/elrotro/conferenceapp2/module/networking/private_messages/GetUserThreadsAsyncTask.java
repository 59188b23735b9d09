/*
 * Fetches the direct-message threads of one networking component and reports the parsed messages
 * to a listener. Only componentId has to be set before the task runs. doInBackground requests
 * CONFIGURATION_NETWORKING + "/" + componentId + "/messages/direct/threads" with basic
 * authentication and parses a 200 body with JSONParser.parseDirectMessages(body, false). The
 * listener receives null after cancellation, a missing response, any other status or a
 * JSONException. InboxFragment starts this task and, when it finishes, rebuilds its rows from
 * MessageModel.getInboxMessages() rather than from the returned list.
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

public class GetUserThreadsAsyncTask extends AsyncTaskBase<AsyncTaskListener, String, List<MessageModel>> {

    public static final String TAG = GetUserThreadsAsyncTask.class.getSimpleName();
    private AsyncTaskListener callback = null;
    private String componentId;

    public GetUserThreadsAsyncTask() {
        super(TAG);
    }

    public GetUserThreadsAsyncTask(boolean suppressErrorReporting) {
        super(TAG, suppressErrorReporting);
    }

    public GetUserThreadsAsyncTask(boolean longOperation, boolean suppressErrorReporting) {
        super(TAG, longOperation, suppressErrorReporting);
    }

    public String getComponentId() {
        return componentId;
    }

    public void setComponentId(String componentId) {
        this.componentId = componentId;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected List<MessageModel> doInBackground(AsyncTaskListener... params) {
        if (params != null) {
            // Only the first listener argument is kept, and it is the one onPostExecute calls.
            callback = params[0];
        }

        if (isCancelled())
            return null;

        ServerResponseModel responseModel = ServerManager.getInstance().loadPageWithBasicAuthentication(Constant.CONFIGURATION_NETWORKING + "/" + componentId + "/messages/direct/threads", null);

        // Checked again after the blocking request, so a task cancelled mid-request returns null
        // without parsing.
        if (isCancelled() || responseModel == null)
            return null;

        if (responseModel != null && responseModel.getStatusCode() == 200) {
            List list;
            try {
                list = JSONParser.parseDirectMessages(responseModel.getBody(), false);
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
